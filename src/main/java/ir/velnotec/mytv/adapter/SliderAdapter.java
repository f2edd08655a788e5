/*
 * Shows slides as pages of images, each loaded by Glide with a progress bar that stays up until
 * the load succeeds or fails. A tap dispatches on the slide's action type. link opens the action
 * value as a URI, and activity starts the activity class named by the action value, passing the
 * slide's channel fields as extras. activityFootball does the same only while the event's time
 * window is open; otherwise it shows a toast saying the event has ended or how long remains until
 * it starts. Before launching, the view is reported to the server through requestSendViewSlide,
 * whose result is only logged.
 */
package ir.velnotec.mytv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.velnotec.mytv.R;
import ir.velnotec.mytv.callbacks.CallbackSlidelID;
import ir.velnotec.mytv.models.Channel;
import ir.velnotec.mytv.models.Slide;
import ir.velnotec.mytv.rests.RestAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
    private Context context;
    /**
     * Used as given by the caller and read directly by binding and getItemCount, so the owner must
     * call a notify method after changing it.
     */
    private List<Slide> slides;

    public SliderAdapter(Context context, List<Slide> slides) {
        this.context = context;
        this.slides = slides;

    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider, parent, false);
        return new SliderViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        Slide slide = slides.get(position);

        // Shown at the start of every bind because a recycled holder may have hidden it for an
        // earlier slide.
        holder.progressBar.setVisibility(View.VISIBLE);

        // DiskCacheStrategy.ALL caches both the original and the transformed image. Both listener
        // callbacks return false, so Glide still delivers the image or error result to the view;
        // they only hide the progress bar.
        Glide.with(context)
                .load(slide.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.imageView);

        // Rotating 180 degrees around the vertical axis displays the image mirrored left to right.
        holder.imageView.setRotationY(180);
        // Set click listener
        holder.imageView.setOnClickListener(v -> {
            // Check action type and perform corresponding action
            String slide_id = slide.getID();
            String actionType = slide.getActionType();
            String actionValue = slide.getActionValue();
            Channel channelInfo = slide.getChannelInfo();
            String startTimestampString = slide.getstart_timestamp();
            // Action types other than the three handled here do nothing on tap.
            if ("link".equals(actionType)) {

                // Here the view is reported before the browser opens. For the two activity types
                // it is reported only when channel info is present.
                requestSendViewSlide(slide_id);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue));
                context.startActivity(i);
            } else if ("activityFootball".equals(actionType)) {
                // status ends up as ongoing, ended or notstarted, decided from epoch seconds with
                // both bounds inclusive. For example, a start of 1000 and a duration of 600 give
                // an end of 1600, so a current time of 1200 is ongoing, 1700 is ended and 900 is
                // not started.
                String status;
                long startTimestamp, currentTime;
                try {
                    // Only football slides need a duration.
                    int durationInSeconds = Integer.parseInt(slide.getDuration_Sec());
                    startTimestamp = Long.parseLong(startTimestampString);
                    currentTime = System.currentTimeMillis() / 1000L;

                    // Calculate the end timestamp
                    long endTimestamp = startTimestamp + durationInSeconds;

                    // Compare with the current time
                    if (currentTime >= startTimestamp && currentTime <= endTimestamp) {
                        status = "ongoing";
                    } else if (currentTime > endTimestamp) {
                        status = "ended";
                    } else {
                        status = "notstarted";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // An unparsable start time or duration counts as not started
                    status = "notstarted";
                }

                if (status.equals("ongoing")) {
                    try {
                        // The action value must be a fully qualified class name. If the class
                        // cannot be found, the stack trace is printed and nothing opens. When
                        // channelInfo is null the activity still starts, but without extras.
                        Class<?> clazz = Class.forName(actionValue);
                        Intent intent = new Intent(context, clazz);
                        if (channelInfo != null) {

                            requestSendViewSlide(slide_id);


                            // Pass channel information as extras
                            intent.putExtra("key.CHANNEL_CATEGORY", channelInfo.getCategory_name());
                            intent.putExtra("key.CHANNEL_ID", channelInfo.getChannel_id());
                            intent.putExtra("key.CHANNEL_NAME", channelInfo.getChannel_name());
                            intent.putExtra("key.CHANNEL_IMAGE", channelInfo.getChannel_image());
                            intent.putExtra("key.CHANNEL_URL", channelInfo.getChannel_url());
                            intent.putExtra("key.CHANNEL_DESCRIPTION", channelInfo.getChannel_description());
                            intent.putExtra("key.is_gl", channelInfo.getis_gl());
                            intent.putExtra("key.gl_name", channelInfo.getgl_name());
                            intent.putExtra("key.origin", channelInfo.getorigin());
                            intent.putExtra("key.is_vpn", channelInfo.getis_vpn());
                            intent.putExtra("key.is_IRIB", channelInfo.getis_IRIB());
                            intent.putExtra("key.wplayer", channelInfo.getwplayer());
                            intent.putExtra("key.agent", channelInfo.getagent());

                        }
                        // Start the activity with the intent
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (status.equals("ended")) {
                    Toast.makeText(context, context.getString(R.string.end_event), Toast.LENGTH_LONG).show();

                } else if (status.equals("notstarted")) {

                    try {
                        // If the start time failed to parse above, this parse fails again,
                        // showing end_event3.
                        startTimestamp = Long.parseLong(startTimestampString);
                        currentTime = System.currentTimeMillis() / 1000L;
                        if (startTimestamp > currentTime) {
                            String message = "";

                            // Remaining time is split into whole hours and leftover whole minutes,
                            // and the seconds are dropped. For example, 5430 seconds gives 1 hour
                            // and 30 minutes and the hours-and-minutes message, while 45 seconds
                            // gives 0 and 0 and the msg1 text.
                            long remainingTime = startTimestamp - currentTime;
                            long remainingHours = remainingTime / 3600;
                            long remainingMinutes = (remainingTime % 3600) / 60;
                            if (remainingHours == 0 && remainingMinutes == 0) {
                                message = context.getString(R.string.msg1);
                            } else {
                                if (remainingHours == 0) {
                                    message = remainingMinutes + " " + context.getString(R.string.msg2);
                                } else if (remainingMinutes == 0) {
                                    message = remainingHours + " " + context.getString(R.string.msg3);
                                } else {
                                    message = remainingHours + " " + context.getString(R.string.msg5) + " " + remainingMinutes + " " + context.getString(R.string.msg4);

                                }
                            }
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } else {

                            // Reached when the duration is unparsable, or when the clock passed
                            // the start between the two time reads.
                            Toast.makeText(context, context.getString(R.string.end_event2), Toast.LENGTH_LONG).show();

                        }

                    } catch (NumberFormatException e) {
                        // Reached when the start time cannot be parsed as a long.
                        Toast.makeText(context, context.getString(R.string.end_event3), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            } else if ("activity".equals(actionType)) {
                // Launches the same way as the ongoing football case, but without any time check.
                try {
                    Class<?> clazz = Class.forName(actionValue);
                    Intent intent = new Intent(context, clazz);
                    if (channelInfo != null) {
                        // Pass channel information as extras

                        requestSendViewSlide(slide_id);

                        intent.putExtra("key.CHANNEL_CATEGORY", channelInfo.getCategory_name());
                        intent.putExtra("key.CHANNEL_ID", channelInfo.getChannel_id());
                        intent.putExtra("key.CHANNEL_NAME", channelInfo.getChannel_name());
                        intent.putExtra("key.CHANNEL_IMAGE", channelInfo.getChannel_image());
                        intent.putExtra("key.CHANNEL_URL", channelInfo.getChannel_url());
                        intent.putExtra("key.CHANNEL_DESCRIPTION", channelInfo.getChannel_description());
                        intent.putExtra("key.is_gl", channelInfo.getis_gl());
                        intent.putExtra("key.gl_name", channelInfo.getgl_name());
                        intent.putExtra("key.origin", channelInfo.getorigin());
                        intent.putExtra("key.is_vpn", channelInfo.getis_vpn());
                        intent.putExtra("key.is_IRIB", channelInfo.getis_IRIB());
                        intent.putExtra("key.wplayer", channelInfo.getwplayer());
                        intent.putExtra("key.agent", channelInfo.getagent());
                    }
                    // Start the activity with the intent
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends an asynchronous Retrofit call that reports one view of the slide. Its result only
     * produces a log line, and navigation has already been started by the caller by the time it
     * arrives.
     */
    private void requestSendViewSlide(String slide_id) {


        Call<CallbackSlidelID> callbackCall = RestAdapter.createAPI().SendViewSlide(slide_id);

        callbackCall.enqueue(new Callback<CallbackSlidelID>() {
            @Override
            public void onResponse(Call<CallbackSlidelID> call, Response<CallbackSlidelID> response) {
                CallbackSlidelID resp = response.body();
                 // Success requires a parsed body whose status is ok. A missing body, such as one
                 // from an error HTTP response, logs the failure line.
                 if (resp != null && resp.status.equals("ok")) {

                    Log.d("requestSendViewSlide","Done");

                } else {
                    Log.d("requestSendViewSlide","Faild");
                }
            }

            @Override
            public void onFailure(Call<CallbackSlidelID> call, Throwable t) {
                Log.d("requestSendViewSlide","Faild");
            }
        });
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    /**
     * Holds the slide image and its progress bar from item_slider.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_slide);
            progressBar = itemView.findViewById(R.id.progress_bar);

        }
    }
}
