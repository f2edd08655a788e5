/*
 * Channel page reply; ChannelPager compares count_total, the server's total across pages, with the
 * items shown.
 */
package ir.velnotec.mytv.callbacks;

import ir.velnotec.mytv.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class CallbackChannel {

    public String status = "";
    public int count_total = 0;
    public List<Channel> posts = new ArrayList<>();
}
