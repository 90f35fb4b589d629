/*
 * Shows a form for a station name, stream URL and category, and turns it into an email request to
 * add a station. Both the send label and the back arrow go through onClick. SendMail requires all
 * three fields to be filled, builds a plain-text body and hands an ACTION_SEND intent to a
 * chooser. After the chooser starts, or when back is tapped, the host is cast to HomeActivity to
 * hide its frame and the back stack is popped, so any other host activity would fail with a
 * ClassCastException.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;

public class AddRemoveStationFragment extends Fragment implements View.OnClickListener{
  EditText et_station_name,et_category_name,et_station_url;
  TextView tv_send;
  ImageView iv_back;
  /**
   * Host activity stored in onAttach; used as the Context for toasts and cast to HomeActivity to
   * hide its frame.
   */
  FragmentActivity mactivity;
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mactivity = (FragmentActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.addremov, container, false);
    et_station_name = (EditText) view.findViewById(R.id.et_station_name);
    et_station_url = (EditText) view.findViewById(R.id.et_station_url);
    et_category_name = (EditText) view.findViewById(R.id.et_station_category);
    tv_send = (TextView) view.findViewById(R.id.tv_send);
    iv_back = (ImageView) view.findViewById(R.id.iv_back);
    tv_send.setOnClickListener(this);
    iv_back.setOnClickListener(this);
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState); }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onClick(View v) {
    // Clicks are matched by view identity, so only these two registered views trigger anything.
    if (v == tv_send){
      SendMail();
    }
    // The frame is hidden before the pop so HomeActivity's frame and this back-stack entry are
    // removed together.
    if (v == iv_back){
      ((HomeActivity) mactivity).SetFrameVisible(false);
      getFragmentManager().popBackStack();
    }
  }

  public void SendMail(){
    // A field counts as empty only when its text is exactly "", so a field holding just spaces
    // passes; for example name "Sahib FM", URL "" and category "Folk" gives the toast below.
    if (!et_station_name.getText().toString().equalsIgnoreCase("") && !et_station_url.getText().toString().equalsIgnoreCase("") &&
            !et_category_name.getText().toString().equalsIgnoreCase(""))
    {
      Log.i("Send email", "");
      String[] TO = {"stations@mail.example"};
      String[] CC = {""};
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      // With name A, URL B and category C, the body is "Station Name: A\nStation Url: B\nCategory:
      // C".
      String text = "Station Name: " +et_station_name.getText().toString()+"\n"+
          "Station Url: "+ et_station_url.getText().toString()+"\n"+
          "Category: "+ et_category_name.getText().toString();
      emailIntent.setData(Uri.parse("mailto:"));
      emailIntent.setType("text/plain");
      emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Add Station Request");
      emailIntent.putExtra(Intent.EXTRA_TEXT, text);

      try {
        // The form is closed only if startActivity returns normally; when no app can take the
        // intent, the toast is shown and the entered text stays in place.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        ((HomeActivity) mactivity).SetFrameVisible(false);
        getFragmentManager().popBackStack();
        Log.i("Finished sending email.", "");
      }
      catch (ActivityNotFoundException ex) {
        Toast.makeText(mactivity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
      }
    }else {
      Toast.makeText(mactivity, "please Fill all the fields", Toast.LENGTH_SHORT).show();
    }
  }

}
