/*
 * Holds the package's custom permission name as a constant.
 */
package com.zalveren.hz.meme;

public final class Manifest {
    public final static class permission {
        public static final String meme = "getui.permission.GetuiService.com.zalveren.hz.meme";
    }
}
