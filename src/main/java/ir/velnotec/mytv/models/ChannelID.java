/*
 * Serializable wrapper for a single channel_id string, which is null until assigned.
 */
package ir.velnotec.mytv.models;

import java.io.Serializable;

public class ChannelID implements Serializable {

    public String channel_id;

}
