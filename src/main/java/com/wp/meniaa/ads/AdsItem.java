/*
 * Holds an ads response: a status string and a list of app icon, name and link entries.
 */
package com.wp.meniaa.ads;

import java.util.ArrayList;

public class AdsItem {
    public String status;
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String app_icon;
        public String app_name;
        public String app_link;
    }
}
