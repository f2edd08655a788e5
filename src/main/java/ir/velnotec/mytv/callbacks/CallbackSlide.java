/*
 * Parsed slide reply; MainActivity uses slides only when status is "ok".
 */
package ir.velnotec.mytv.callbacks;

import ir.velnotec.mytv.models.Slide;

import java.util.ArrayList;
import java.util.List;

public class CallbackSlide {

    public String status = "";
    public List<Slide> slides = new ArrayList<>();
}
