/*
 * Shows one row per StudentAttendance in the list it is given, with the student's name, a filled
 * or empty check image and a photo. A tap on a row flips that student's attended flag and its
 * check image at once, then sends the new value, with the uid, name and trip, through the view
 * model's attendStudent. If the request fails, the flag is set back, the row is rebound and a
 * toast shows the error. The constructor keeps the caller's list object itself, so flags changed
 * here show in that same list.
 */
package com.evvirio.school.bus.Views.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.school.bus.BusApplication;
import com.evvirio.school.bus.Models.Entities.StudentAttendance;
import com.evvirio.school.bus.R;
import com.evvirio.school.bus.ViewModels.AttendanceViewModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, read by index on every bind and tap; its size is the item count.
     */
    private List<StudentAttendance> mStudents;
    private AttendanceViewModel mViewModel;
    /**
     * Trip text passed unchanged to every attendStudent call from this adapter.
     */
    private String mTrip;

    public AttendanceAdapter(Context context, AttendanceViewModel mViewModel, List<StudentAttendance> studentList, String mTrip) {
        this.mContext = context;
        this.mStudents = studentList;
        this.mViewModel = mViewModel;
        this.mTrip = mTrip;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a new view.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_list_item, parent, false);
        return new ViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // A new listener is set on each bind, so a recycled holder acts only for the position it
        // was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The student is looked up when the tap happens, and its current flag decides
                // which way the toggle goes.
                StudentAttendance student = mStudents.get(position);
                if (student.isAttended() == true) {
                    student.setAttended(false);
                    holder.checkImageView.setImageResource(R.drawable.empty_circle);
                    // Nothing runs on success, because the flag and image were already set before
                    // the request; the subscription result is not kept.
                    mViewModel.attendStudent(student.getUid(), student.getName(), mTrip, false)
                            .subscribe(live -> {

                            }, error -> {
                                // Reverts to the state before the tap, so the row again matches
                                // what the server holds. The row is rebound by position, as the
                                // holder may show another student by now.
                                student.setAttended(true);
                                notifyItemChanged(position);
                                Toast.makeText(BusApplication.getContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                            });
                } else {
                    // Marking as attended: the image and flag change first, so the row responds
                    // without waiting for the server.
                    holder.checkImageView.setImageResource(R.drawable.yes_circle);
                    student.setAttended(true);
                    mViewModel.attendStudent(student.getUid(), student.getName(), mTrip, true)
                            .subscribe(live -> {

                            }, error -> {
                                // Undoes the optimistic true back to false and redraws that
                                // position.
                                student.setAttended(false);
                                notifyItemChanged(position);
                                Toast.makeText(BusApplication.getContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                            });
                }

            }
        });

        // Binding reads the same list entry that taps change, so a rebound row shows the latest
        // flag.
        final StudentAttendance student = mStudents.get(position);
        holder.nameTextView.setText(student.getName());
        if (student.isAttended()) {
            holder.checkImageView.setImageResource(R.drawable.yes_circle);
        } else {
            // Recycled views may still show the previous student's check mark
            holder.checkImageView.setImageResource(R.drawable.empty_circle);
        }
        // Null or blank image strings skip the load and clear the picture, which a recycled row
        // may still hold. The value is trimmed so surrounding spaces never reach Picasso.
        if(student.getImg() != null && student.getImg().trim().length() > 0)
            Picasso.get().load(student.getImg().trim()).into(holder.picImageView);
        else {
            Picasso.get().cancelRequest(holder.picImageView);
            holder.picImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    /**
     * Caches the child views once per inflated row so binding does not search the layout each
     * time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        CheckBox checkBox;
        ImageView checkImageView;
        CircleImageView picImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.textView_name);
            checkImageView = itemView.findViewById(R.id.imageView_check);
            checkBox = itemView.findViewById(R.id.checkbox);
            picImageView = itemView.findViewById(R.id.imageView_pic);
        }

    }

}
