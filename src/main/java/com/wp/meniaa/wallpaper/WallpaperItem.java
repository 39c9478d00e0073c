/*
 * Gson target for the category list response: a status string plus its wallpaper entries.
 */
package com.wp.meniaa.wallpaper;

import java.util.ArrayList;

public class WallpaperItem {

    public String status;
    public ArrayList<Data> data;

    public class Data {

        public String id;
        public String name;
        public String photo;
    }
}
