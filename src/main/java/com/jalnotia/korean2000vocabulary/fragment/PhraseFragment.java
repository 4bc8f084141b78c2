/*
 * Shows the phrase categories, each one a topic. ServerDataController fetches the list off the
 * main thread, and a main-thread Handler receives it, passes it to BookMarkDB.setCategoryBookMark,
 * and binds one CategoryAdapter to both a ListView and a GridView. When online, native ads are
 * then requested and inserted as extra rows of the same lstcategory list. As a result, positions
 * handed to onClickTest count ad rows as well as categories. onResume repeats the bookmark step
 * and refreshes the adapter each time the screen returns.
 */
package com.jalnotia.korean2000vocabulary.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.TestActivity;
import com.jalnotia.korean2000vocabulary.adapter.CategoryAdapter;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.controller.ServerDataController;
import com.jalnotia.korean2000vocabulary.database.BookMarkDB;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;
import com.jalnotia.korean2000vocabulary.interfaceobject.OnClickItemCategory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;
import java.util.List;

/**
 * Màn hình category trong phrase
 */
public class PhraseFragment extends Fragment implements OnClickItemCategory {

    private View fragment;
    Toolbar toolbar;
    /**
     * Holds both category entries and native-ad rows once ads are inserted; the adapter and
     * onClickTest both index into it.
     */
    ArrayList<GeneralEntry> lstcategory;
    ListView listView;
    GridView gridView;
    CategoryAdapter adapter;
    GeneralEntry Entry = new GeneralEntry();

    //native ads
    public static final int NUMBER_OF_ADS = 4;
    /**
     * Kept as a field so the load callbacks can ask isLoading() and insert the ads only once the
     * whole batch is done.
     */
    private AdLoader adLoader;
    /**
     * Collects every ad delivered by the loader; insertAdsInMenuItems turns each one into a list
     * row.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_phrase, container, false);
        // Looks the toolbar up in the host activity's layout, so the host must provide a view with
        // R.id.toolbar.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.phrase_1000));
        listView = (ListView) fragment.findViewById(R.id.listcategory);
        gridView = (GridView) fragment.findViewById(R.id.gridcategory);
        getData();
        return fragment;
    }


    private void getData() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);
        // The Handler is created on the calling main thread, so handleMessage runs there and may
        // touch the views directly.
        ServerDataController getDataController = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The views fade in before the result is checked, so they appear even when the
                // response is empty.
                UtilFunction.fadeInView(listView, 400);
                UtilFunction.fadeInView(gridView, 400);
                WebserviceMess webserviceMess = (WebserviceMess) msg.obj;
                if (webserviceMess == null) return false;
                else {
                    lstcategory = (ArrayList<GeneralEntry>) webserviceMess.getData();
                    if (lstcategory != null && lstcategory.size() != 0) {
                        // The response can arrive after the fragment has left its activity;
                        // stopping here avoids building the adapter and BookMarkDB without a
                        // context.
                        if(getActivity() == null || !isAdded()){
                            return false;
                        }
                        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                        bookMarkDB.setCategoryBookMark(lstcategory);
                        adapter = new CategoryAdapter(getActivity(), lstcategory);
                        adapter.setOnClickItemCategory(PhraseFragment.this);
                        // The same adapter backs both views, so each data change below updates
                        // both at once.
                        listView.setAdapter(adapter);
                        gridView.setAdapter(adapter);

                        // The ad check runs on the freshly fetched list, so ads are requested only
                        // when online and that list holds no ad rows yet.
                        if(UtilFunction.isOnline(getActivity()) && !isHasNativeAds()){
                            loadNativeAds();
                        }
                    }
                }
                return false;
            }
        }
        ), message);
        // Runs on the thread pool rather than AsyncTask's default serial executor, so this fetch
        // does not wait behind other queued tasks.
        getDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to refresh on the first resume, since the adapter only exists after the data
        // arrives.
        if (adapter != null && lstcategory != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickTest(int pos) {
        // A topic is locked until the previous one scores at least 200. The first topic (pos 0) is
        // always open. Native ad rows have no score, so the topic before them is the previous one.
        if(pos > 0){
            // The walk stops at 0 even if that row is an ad. Example: with an ad at position 2,
            // tapping position 3 checks the score of position 1.
            int previous = pos - 1;
            while (previous > 0 && lstcategory.get(previous).getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE)
                previous--;
            if(lstcategory.get(previous).getScore() < Def.NUMBER_SCORE_MAX){
                Toast.makeText(getActivity(), getString(R.string.not_complete_topic),Toast.LENGTH_LONG).show();
                return;
            }
        }

        Intent it = new Intent(getActivity(), TestActivity.class);
        // The tapped entry goes to TestActivity as an extra under Def.EXTRA_CATEFORY_ENTRY.
        it.putExtra(Def.EXTRA_CATEFORY_ENTRY, lstcategory.get(pos));
        startActivity(it);
    }


    /**
     * Each loaded ad is added to mNativeAds, and insertion happens only when the loader reports it
     * is no longer loading. Because failures run the same check, the last result of the batch
     * triggers insertion whether that result is a success or a failure.
     */
    protected void loadNativeAds() {
        adLoader = new AdLoader.Builder(getActivity(), getString(R.string.admob_id_native)).forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        }
                    }

                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A native ad failed to load, check if the ad loader has finished loading
                // and if so, insert the ads into the list.
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                if (!adLoader.isLoading()) {
                    insertAdsInMenuItems();
                }
            }
        }).build();

        // The ad count depends on list size and orientation. With fewer than 15 categories it is
        // 3, or 2 in landscape. With 15 or more it is 4, except in landscape with an odd count,
        // where it is 3. For example, 20 in landscape gives 4 and 21 in landscape gives 3.
        int numberOfAds = 3;
        if(lstcategory.size() < 15){
            if(UtilFunction.isLandScape(getActivity())){
                numberOfAds = 2;
            }
        }else {
            if(UtilFunction.isLandScape(getActivity()) && lstcategory.size() % 2  == 1){
                numberOfAds = 3;
            }else {
                numberOfAds = 4;
            }
        }

        // Load the native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), numberOfAds);
    }

    protected void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }

        // Spreads the ads evenly over the list: 20 categories and 4 ads give an offset of 20 / 4 +
        // 1 = 6. Returning early on an empty ad list also avoids dividing by zero.
        int offset = (lstcategory.size() / mNativeAds.size()) + 1;
        // The first ad lands at a small random position, with a narrower range in landscape; later
        // ads follow at steps of offset.
        int index = UtilRandom.random(1, 4);
        if(UtilFunction.isLandScape(getActivity())){
            index = UtilRandom.random(1, 3);
        }
        for (UnifiedNativeAd ad : mNativeAds) {
            GeneralEntry entry = new GeneralEntry();
            // type 2: native ad entry
            entry.setType(GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE);
            entry.setUnifiedNativeAd(ad);

            // Clamping keeps the insert position inside the list, so an overshooting ad goes just
            // before the last row. Because each insert grows the list, later positions already
            // count earlier ad rows. Example: a start of 2 with offset 6 in a list of 20 inserts
            // at 2, 8, 14 and 20, and 20 still fits because the list has grown to 22.
            if (index > lstcategory.size() - 1) {
                index = lstcategory.size() - 1;
            }
            lstcategory.add(index, entry);
            // Refreshes the adapter after every insertion so both views show each ad row as it is
            // added.
            if(adapter != null){
                adapter.setData(lstcategory);
                adapter.notifyDataSetChanged();
            }

            index = index + offset;
        }
    }
    /**
     * Returns true if any row already has the native-ad type; an empty or null list counts as
     * having none.
     */
    protected boolean isHasNativeAds(){
        if(lstcategory == null || lstcategory.size() == 0)
            return false;
        for(GeneralEntry entry: lstcategory){
            if(entry.getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE){
                return true;
            }
        }
        return false;
    }

}
