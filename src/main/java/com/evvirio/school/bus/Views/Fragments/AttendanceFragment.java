/*
 * Lists the students of one trip and lets the user mark their attendance. The trip goes in through
 * setTrip, which saves it in the arguments bundle; onCreateView reads it back from there, gets a
 * view model scoped to this fragment and observes getAttendance for that trip. Each non-empty list
 * that arrives replaces the adapter with a new one over that list, while a null or empty list
 * leaves the previous adapter showing. Any exception thrown in the observer is printed and
 * swallowed.
 */
package com.evvirio.school.bus.Views.Fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.school.bus.Models.Entities.StudentAttendance;
import com.evvirio.school.bus.R;
import com.evvirio.school.bus.ViewModels.AttendanceViewModel;
import com.evvirio.school.bus.Views.Adapters.AttendanceAdapter;

import java.util.List;

public class AttendanceFragment extends Fragment {

	private final String TAG = "AttendanceFragment";
	private String trip;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private AttendanceViewModel mViewModel;
	private AttendanceAdapter attendanceAdapter;

	public AttendanceFragment() {
		// Required empty public constructor
	}

	/**
	 * Must be called before the fragment is added, since it replaces the arguments bundle that
	 * onCreateView reads; without it getArguments returns null there.
	 */
	public void setTrip(String trip) {
		this.trip = trip;
		Bundle arguments = new Bundle();
		arguments.putString("trip", trip);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.attendance_list, container, false);
		recyclerView = view.findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// Scoped to this fragment, so the morning and afternoon pages each get their own view
		// model.
		mViewModel = ViewModelProviders.of(this).get(AttendanceViewModel.class);
		// A fragment that the system recreates gets trip back from its arguments.
		trip = getArguments().getString("trip");

		// Observing with the fragment as owner stops updates once it is destroyed.
		mViewModel.getAttendance(trip).observe(this, (List<StudentAttendance> students) -> {
			try {
				if (students == null) {
					Log.i(TAG, "students are null");
				} else {
					Log.i(TAG, "students count: " + students.size());
					// An empty list leaves the previous rows on screen rather than clearing them.
					if(students.size() > 0){
					// A new adapter for each emission keeps the emitted list, so taps change
					// entries of that list object.
					attendanceAdapter = new AttendanceAdapter(getActivity(), mViewModel, students, trip);
					recyclerView.setAdapter(attendanceAdapter);
					Log.i(TAG, students.get(0).isAttended() + "");
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		return view;
	}
}
