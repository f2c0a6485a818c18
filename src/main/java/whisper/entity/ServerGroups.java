package whisper.entity;

/**
 * One server entry: numeric id, name, two IP strings sharing a single port; toString prints all
 * five on one line for logging.
 */
public class ServerGroups {
    
    public int ServerID;
    public String serverName;
    public String ServerIP1;
    public String ServerIP2;
    public int ServerPort;
    
    @Override
    public String toString() {
        return "ID=" + ServerID + ",serverName=" + serverName + ",ServerIP1=" + ServerIP1 + ",ServerIP2=" + ServerIP2 + ",ServerPort=" + ServerPort;
    }
}
