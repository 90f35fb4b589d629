/*
 * The fragment keeps its host activity from onAttach and reads the "Player" argument when its view
 * is built; together these decide what back does. When opened from the player, back closes the
 * host and starts PlayerActivity again. Otherwise the host is cast to HomeActivity, its back stack
 * is popped and the frame is hidden. The version line is filled by AboutActivity.ShowVersion on
 * the inflated view.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.AboutActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;

/**
 * The about screen and user guide inside HomeActivity's frame (drawer "User Guide") or the
 * player's (its About, with the argument "Player"). Back returns the way Fragment_Settings does.
 */
public class Fragment_About extends Fragment {

    ImageView iv_back;
    boolean fromPlayer;
    FragmentActivity mactivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity. The non-player back path further requires it to be
        // a HomeActivity, or the cast there throws ClassCastException.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Bundle bundle = getArguments();
        // Without arguments fromPlayer stays false, so back takes the HomeActivity path.
        if (bundle != null) {
            fromPlayer = bundle.getBoolean("Player", false);
        }
        AboutActivity.ShowVersion(mactivity, view);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromPlayer) {
                    // The host is finished and PlayerActivity is started as a new activity, not
                    // returned to.
                    mactivity.finish();
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                } else {
                    ((HomeActivity) mactivity).getSupportFragmentManager().popBackStack();
                    ((HomeActivity) mactivity).SetFrameVisible(false);
                }
            }
        });
        return view;
    }
}
