/*
 * Lists categories of type cat_type in a two-column grid, loaded either from the local AddCatDao
 * database or from the ALL_CATEGORY web service, depending on the stored link preference. CallApi
 * runs in onActivityCreated, on every onResume, on pull-to-refresh and from the reload icon; each
 * successful load replaces list_stations and builds a fresh StationsListAdapter, while an empty
 * result shows the reload layout. The search menu item filters that adapter in place. Tapping a
 * card writes the category into Constant's static fields and asks HomeActivity to open a stations
 * fragment. A floating play button opens the player, toggles HomeActivity's player view or shows a
 * timed hint bar.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.AboutActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Activities.Settings;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Category;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.downloader.db.AddCatDao;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Category extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  RecyclerView recyclerView;
  SwipeRefreshLayout refreshLayout;
  FragmentActivity mactivity;
  /**
   * Current category list. It is replaced on each load and is the same object the adapter holds as
   * its list, so filtering also changes it.
   */
  List<Model_Category> list_stations;
  StationsListAdapter adapter;
  ImageView iv_reload;
  RelativeLayout relative;
  FloatingActionButton btnFplay;
  private Animation bottomUp,bottomDown;
  private TextView txtOk;
  private LinearLayout linearMsg;
  private AddCatDao catDao;
  // The category type listed here; Fragment_Podcast lists "podcast".
  String cat_type = "radio";


  /**
   * Grid adapter that keeps a full copy of the categories so a search can narrow the shown list
   * and later restore it.
   */
  public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

    /**
     * Same object as the fragment's list_stations at construction; filter clears and refills it in
     * place.
     */
    List<Model_Category> list;
    /**
     * Snapshot of every category at construction; filter reads only from here, so no search term
     * loses entries.
     */
    List<Model_Category> temp;

    StationsListAdapter(List<Model_Category> list_stations) {
      list = list_stations;
      temp = new ArrayList<>();
      temp.addAll(list);
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_row, parent, false);
      StationViewHolder svh = new StationViewHolder(view);
      return svh;
    }

    @Override
    public void onBindViewHolder(StationViewHolder holder, int position) {
      holder.tv_station_name.setText(list.get(position).getCat_name());
      // The image URL is the category's image path appended to Constant.IMAGE_URL_PATH. Because
      // the adapter list and list_stations are one object, the position indexes the same entry as
      // the name above.
      Picasso.with(mactivity).load(Constant.IMAGE_URL_PATH+list_stations.get(position).getCat_image_url()).into(holder.iv_genre);
    }

    @Override
    public int getItemCount() {
      return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Case-insensitive substring match under the default locale. For example, with Bhangra,
     * Gurbani and Folk, "BH" becomes "bh" and keeps only Bhangra, and "" restores all three from
     * temp.
     */
    public void filter(String charText) {
      charText = charText.toLowerCase(Locale.getDefault());
      list.clear();
      if (charText.length() == 0) {
        list.addAll(temp);
      } else {
        for (Model_Category wp : temp) {
          if (wp.getCat_name().toLowerCase(Locale.getDefault()).contains(charText)) {
            list.add(wp);
          }
        }
      }
      notifyDataSetChanged();
    }

    public class StationViewHolder extends RecyclerView.ViewHolder {
      TextView tv_station_name;
      ImageView iv_genre;
      CardView cardView;
      public StationViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.card);
        tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
        iv_genre = (ImageView) itemView.findViewById(R.id.iv_station);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The position is read at click time, so it refers to the filtered list shown now.
            int pos = getAdapterPosition();
            // The tapped category's id and name go into static fields on Constant before
            // HomeActivity is asked to show a new Fragment_Stations.
            Constant.CAT_ID = list_stations.get(pos).getCat_id();
            Constant.STATION_LIST_TITLE = list_stations.get(pos).getCat_name();
            ((HomeActivity) mactivity).CreateFragment(StationsFragment());

          }
        });
      }
    }
  }

  /**
   * Frame toggled by SetFrameVisible.
   */
  FrameLayout frameLayout;
  AVLoadingIndicatorView avLoadingIndicatorView;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mactivity = (FragmentActivity) context;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment, container, false);
    setHasOptionsMenu(true);
    // The DAO needs the activity context, which onAttach has already set by the time onCreateView
    // runs.
    catDao = new AddCatDao(mactivity);
    bottomUp = AnimationUtils.loadAnimation(getContext(),
            R.anim.bottom_up);
    bottomDown = AnimationUtils.loadAnimation(getContext(),
            R.anim.bottom_down);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
    avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
    relative = (RelativeLayout) view.findViewById(R.id.relative);
    iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
    frameLayout = (FrameLayout) view.findViewById(R.id.frame1);
    btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
    btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
    linearMsg = (LinearLayout)view.findViewById(R.id.linearMsg);
    txtOk = (TextView) view.findViewById(R.id.txtOk);
    // The OK label on the hint bar closes it at once with the slide-down animation.
    txtOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        linearMsg.startAnimation(bottomDown);
        linearMsg.setVisibility(View.GONE);
      }
    });
    btnFplay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Three cases: while playing, open the full player screen; if a player exists but is not
        // playing, toggle HomeActivity's player view; otherwise no station has been chosen yet, so
        // show the hint.
        if (Constant.IS_PLAYING) {
          startActivity(new Intent(mactivity, PlayerActivity.class));
        } else if (RadiophonyService.exoPlayer!=null) {
          if(((HomeActivity)mactivity).isPlayerVisible()){
            ((HomeActivity) mactivity).SetPlayerVisible(false);
          }else
            ((HomeActivity) mactivity).SetPlayerVisible(true);

        }else {
          // No station selected yet: show the hint bar and hide it again after 5 seconds
          linearMsg.startAnimation(bottomUp);
          linearMsg.setVisibility(View.VISIBLE);
          Handler handler=new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {

              // The bar may already have been closed with OK during the 5 seconds; this check
              // stops it from animating out a second time.
              if(linearMsg.getVisibility() ==View.VISIBLE) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
              }
            }
          },5000);

        }
      }
    });
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
    refreshLayout.setOnRefreshListener(this);
    // Retry from the reload layout: hide it and show the loading indicator until CallApi answers.
    iv_reload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        relative.setVisibility(View.GONE);
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        CallApi();
      }
    });


    // Two columns per row.
    GridLayoutManager llm = new GridLayoutManager(mactivity, 2);
    recyclerView.setLayoutManager(llm);
    recyclerView.invalidateItemDecorations();
    return view;
  }

  /**
   * With the call in onActivityCreated, the first display loads twice, and every return to this
   * screen reloads the list.
   */
  @Override
  public void onResume() {
    super.onResume();
    CallApi();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every case except default reports the item as handled, even action_player when nothing is
    // playing.
    boolean returnVal = true;
    switch (item.getItemId()) {
      case R.id.action_dropdown:
        Intent settingsIntent = new Intent(mactivity, Settings.class);
        startActivity(settingsIntent);
        break;
      case R.id.action_dropdown3:
        Intent about = new Intent(mactivity, AboutActivity.class);
        startActivity(about);
        break;
      case R.id.action_dropdown4:
        ShowDisclaimer();
        break;
      case R.id.action_search:
        // A new SearchView is built and installed as the item's action view each time the search
        // item is selected, themed from HomeActivity's action bar.
        SearchView sv = new SearchView(((HomeActivity) getActivity())
                .getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search Category");
        changeSearchViewTextColor(sv);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        // Replaces the plain hint set above with the action_search string wrapped in a font color
        // tag.
        sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextSubmit(String query) {
            System.out.println("search query submit");
            return true;
          }

          @Override
          public boolean onQueryTextChange(String newText) {
            System.out.println("tap");
            // adapter is null until a load has produced categories; typing before then filters
            // nothing.
            if (adapter != null) adapter.filter(newText);
            return true;
          }
        });

        break;
      case R.id.action_player:
        if (Constant.IS_PLAYING) {
          startActivity(new Intent(mactivity, PlayerActivity.class));
        }
        break;
      default:
        returnVal = super.onOptionsItemSelected(item);
        break;
    }
    return returnVal;
  }

  /**
   * Dialog without a title bar that only its button or the back key closes, since touches outside
   * are ignored; any failure while building it is logged instead of thrown.
   */
  private void ShowDisclaimer() {
    try {
      final Dialog dialog = new Dialog(mactivity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setContentView(R.layout.disclaimer);

      final TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
      Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
      btnSend.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    } catch (Exception e) {
      Log.e("tagggg", e.toString());
    }
  }
  /**
   * Reaches the text field inside the SearchView through the support library's search_src_text id
   * and makes its text and hint white at size 16.
   */
  private void changeSearchViewTextColor(ViewGroup viewGroup) {
    SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(android.support.design.R.id.search_src_text);
    searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
    searchAutoComplete.setTextSize(16);
    searchAutoComplete.setTextColor(Color.WHITE);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    CallApi();
  }

  /**
   * Shared loader for every refresh path. Each branch that finds categories ends the refresh
   * spinner, hides the loading indicator and the reload layout, and attaches a new adapter. An
   * empty result shows the reload layout and detaches the adapter.
   */
  public void CallApi() {
    // Categories come from the local database when the link preference is 1, otherwise from the server
    if (MyPreference.getInstance(mactivity).getLink()==1){
      Log.e("Categories","Getting data from databse");
      list_stations = new ArrayList<>();
      // GetCats(cat_type) limits rows to this screen's type. A null result leaves the screen
      // unchanged. An empty result shows the reload layout.
      list_stations=catDao.GetCats(cat_type);
      if (list_stations!=null)
      {
        if (list_stations.isEmpty()){
          refreshLayout.setRefreshing(false);
          relative.setVisibility(View.VISIBLE);
          avLoadingIndicatorView.setVisibility(View.GONE);
          recyclerView.setAdapter(null);
        }
        else {
          refreshLayout.setRefreshing(false);
          relative.setVisibility(View.GONE);
          avLoadingIndicatorView.setVisibility(View.GONE);
          adapter = new StationsListAdapter(list_stations);
          recyclerView.setAdapter(adapter);
          adapter.notifyDataSetChanged();
        }
      }

    }else {
      // Asynchronous request: the handler callbacks run later, so the view fields they touch must
      // still exist by then.
      AsyncHttpClient client = new AsyncHttpClient();
      client.get(Constant.ALL_CATEGORY, new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          // A fresh list per response, so a failure part-way leaves only the entries parsed so
          // far.
          list_stations = new ArrayList<Model_Category>();
          list_stations.clear();
          try {
            // Categories sit in the array under the key "Sahib Radio App". If that key is missing,
            // the outer catch leaves the list empty and the reload layout is shown.
            JSONArray arr = response.getJSONArray("Sahib Radio App");
            for (int i = 0; i < arr.length(); i++) {
              try {
                JSONObject obj = arr.getJSONObject(i);
                String cat_name = obj.getString("category_name");
                String cat_id = obj.getString("cid");
                String logo = obj.getString("category_image");
                String typ=obj.getString("category_type");
                // Only entries whose category_type is cat_type, in any letter case, are kept.
                if (typ.equalsIgnoreCase(cat_type)){
                  Model_Category model = new Model_Category();
                  model.setCat_name(cat_name);
                  model.setCat_id(cat_id);
                  model.setCat_image_url(logo);
                  list_stations.add(model);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }

            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (list_stations!=null)
          {
            if (list_stations.isEmpty()){
              refreshLayout.setRefreshing(false);
              relative.setVisibility(View.VISIBLE);
              avLoadingIndicatorView.setVisibility(View.GONE);
              recyclerView.setAdapter(null);
            }
            else {
              refreshLayout.setRefreshing(false);
              relative.setVisibility(View.GONE);
              avLoadingIndicatorView.setVisibility(View.GONE);
              adapter = new StationsListAdapter(list_stations);
              recyclerView.setAdapter(adapter);
              adapter.notifyDataSetChanged();
            }
          }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          refreshLayout.setRefreshing(false);
          relative.setVisibility(View.VISIBLE);
          avLoadingIndicatorView.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          // An answer that is not JSON, such as a server error page, fails as an error does.
          onFailure(statusCode, headers, throwable, (JSONObject) null);
        }
      });
    }
    }

  @Override
  public void onRefresh() {
    // Shows the spinner for refreshes started from code as well; CallApi clears it once categories
    // or a failure arrive.
    refreshLayout.setRefreshing(true);
    CallApi();
  }

  /** The list screen that a tapped category opens. */
  Fragment StationsFragment() {
    return new Fragment_Stations();
  }

  /**
   * true hides the frame and false shows it; both cases pop the activity's back stack.
   */
  public void SetFrameVisible(boolean is_visible) {
    if (is_visible) {
      frameLayout.setVisibility(View.GONE);
      mactivity.getSupportFragmentManager().popBackStack();
    } else {
      frameLayout.setVisibility(View.VISIBLE);
      mactivity.getSupportFragmentManager().popBackStack();
    }
  }


}
