/*
 * Shows an OK/Cancel confirmation dialog whose two buttons share one click listener. The host
 * activity must implement UserNameListener, because onClick casts getActivity() to it and passes
 * it the answer.
 */
package com.evtatro.StupidQuest.utils;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtatro.StupidQuestDemo.R;

public class MyDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private Button btOk;
	private Button btCancel;


	@Override
	public void onClick(View v) {
		// Any view other than btOk counts as a cancel, so the listener only ever gets "OK" or
		// "Cancel", and the dialog closes after it.
		String ls_ret="Cancel";
		UserNameListener activity = (UserNameListener) getActivity();
		if(v.getId()==R.id.btOk)
			ls_ret="OK";
		activity.onFinishUserDialog(ls_ret);
		dismiss();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogdelete, container);

		btOk = (Button) view.findViewById(R.id.btOk);
		btOk.setOnClickListener(this);

		btCancel = (Button) view.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(this);

		getDialog().setTitle("Voulez-vous vraiment effectuer la suppression?");
		return view;
	}

	public interface UserNameListener {
		void onFinishUserDialog(String result);
	}
}
