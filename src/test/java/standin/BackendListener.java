/*
 * Before any test runs, scans the run's listed test classes and starts the backend once. If even
 * one of them carries @BackendDown, the whole run goes without it.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.backend.Backend;

/** Starts the backend stand-in once per test JVM, outside Robolectric's sandbox. */
public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		for (Description test : description.getChildren()) {
			if (Class.forName(test.getClassName()).isAnnotationPresent(BackendDown.class)) {
				return;
			}
		}
		Backend.start();
	}
}
