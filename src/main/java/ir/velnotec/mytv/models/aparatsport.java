/*
 * Serializable item with a title, an hour-and-minute start time, a thumbnail and a uuid, each an
 * empty string by default.
 */
package ir.velnotec.mytv.models;

import java.io.Serializable;

public class aparatsport implements Serializable {

    public String ttitle = "";
    public String start_time_hour_minute = "";
    public String thumb_website = "";
    public String uuid = "";
}
