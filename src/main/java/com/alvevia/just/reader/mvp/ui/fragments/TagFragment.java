/*
 * Builds the category screen from three static genre tables (male, female and other), one column
 * of cards per table. After a 500 ms delay, each table row is inflated into a card showing a
 * title, a subtitle, a background colour and a cover image, plus a four-column grid of sub-tags.
 * Tapping a sub-tag opens TagsActivity with that tag. Tapping the card header opens it with the
 * fixed tag "全部". In both cases the row's full sub-tag list and its title go along as intent
 * extras. The three builder methods differ only in which arrays they read and which container they
 * fill.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.ui.activities.TagsActivity;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.TextAdapter;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.mvp.ui.recyclerview.DisGridLayoutManager;
import com.alvevia.just.reader.utils.SystemUtils;
import com.alvevia.just.reader.widget.DISRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import static com.alvevia.just.reader.category.CategoryData.coverImagesA;
import static com.alvevia.just.reader.category.CategoryData.coverImagesB;
import static com.alvevia.just.reader.category.CategoryData.coverImagesC;
import static com.alvevia.just.reader.category.CategoryData.femaleGenreColors;
import static com.alvevia.just.reader.category.CategoryData.femaleMainGenres;
import static com.alvevia.just.reader.category.CategoryData.femaleSubtagGroups;
import static com.alvevia.just.reader.category.CategoryData.maleGenreColors;
import static com.alvevia.just.reader.category.CategoryData.maleMainGenres;
import static com.alvevia.just.reader.category.CategoryData.maleSubtagGroups;
import static com.alvevia.just.reader.category.CategoryData.otherGenreColors;
import static com.alvevia.just.reader.category.CategoryData.otherMainGenres;
import static com.alvevia.just.reader.category.CategoryData.otherSubtagGroups;

// 选择分类的界面

public class TagFragment extends BaseFragment {


  /**
   * Containers for the cards; filled by the generated TagFragment_ViewBinding before initView runs
   * against them.
   */
  @BindView(R.id.linearlayout_nan)
  LinearLayout linearlayoutNan;
  @BindView(R.id.linearlayout_nv)
  LinearLayout linearlayoutNv;
  @BindView(R.id.linearlayout_other)
  LinearLayout linearlayoutOther;

  @Override
  public int provideLayoutId() {
    return R.layout.fragment_tag;
  }

  @Override
  public void initData() {

  }

  /**
   * Set in initView and used by the three builders, so they must not run before initView.
   */
  LayoutInflater inflater;


  @Override
  public void initView(View rootView) {
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    Handler mHandler = new Handler();
    // The cards are built later on this Handler's looper, not during view setup.
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        // The fragment may have been detached during the 500 ms wait; getResources() and
        // startActivity would then fail, so nothing is built.
        if (isAdded()) {
          addMaleTags();
          addFemaleTags();
          addOtherTags();
        }
      }
    }, 500);

  }

  /**
   * Adds one card per entry of maleMainGenres to linearlayoutNan. For each index i,
   * maleGenreColors, coverImagesA and maleSubtagGroups must have an element at i, or an
   * ArrayIndexOutOfBoundsException stops the loop part way.
   */
  private void addMaleTags() {

    for (int i = 0; i < maleMainGenres.length; i++) {

      // Each entry must contain a '#': for "A#B", index 0 ("A") is the title and index 1 ("B") the
      // subtitle. Without a '#' there is no index 1, and the access fails.
      final String[] rtagtitle = maleMainGenres[i].split("#");
      // With a null parent, the inflated root has no layout params until it is added to a
      // container.
      View viewItem1 = inflater.inflate(R.layout.item_biaoqian, null);
      TextView title =  viewItem1.findViewById(R.id.biaoqian_title);
      TextView rtitle =  viewItem1.findViewById(R.id.biaoqian_rtitle);
      RelativeLayout relayout = viewItem1.findViewById(R.id.relayout);
      relayout.setBackgroundColor(
            getResources().getColor(maleGenreColors[i]));
      title.setText(rtagtitle[0]);
      rtitle.setText(rtagtitle[1]);
      ImageView img =  viewItem1.findViewById(R.id.biaoqian_img);
      img.setImageResource(coverImagesA[i]);
      DISRecyclerView recyclerView = (DISRecyclerView)viewItem1.findViewById(R.id.biaoqian_recyclerview);

      // Sub-tags are laid out four per row, so ten tags fill three rows (4, 4, 2).
      recyclerView.setLayoutManager(new DisGridLayoutManager(activity, 4));
      // Copied into an ArrayList because putStringArrayListExtra requires that type.
      final ArrayList<String> rtag = new ArrayList<String>(Arrays.asList(maleSubtagGroups[i]));

      final TextAdapter adapter =new  TextAdapter(activity, rtag);
      recyclerView.setAdapter(adapter);
      recyclerView.setHasFixedSize(true);

      adapter.setColorClickListener(new BaseConcatAdapter.ColorClickListener() {
        @Override public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

          // Reads the tapped sub-tag from the adapter by its adapter position.
          String mTag = adapter.getData().get(position);
          Intent intent=new Intent(activity, TagsActivity.class);
          intent.putStringArrayListExtra("rtag", rtag);
          intent.putExtra("tag", mTag);
          intent.putExtra("title", rtagtitle[0]);
          startActivity(intent);

        }

        // Returning false leaves long presses unhandled.
        @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder,
                                                  int position) {
          return false;
        }
      });
      // A tap on the header area, rather than on a sub-tag, opens the same screen with the "全部"
      // tag value.
      relayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {


          Intent intent=new Intent(activity, TagsActivity.class);
          intent.putStringArrayListExtra("rtag", rtag);
          intent.putExtra("tag", "全部");
          intent.putExtra("title", rtagtitle[0]);
          startActivity(intent);

        }
      });
      // Must come before getLayoutParams below: adding the view gives it layout params, and the
      // copy constructor would fail on a null source.
      linearlayoutNan.addView(viewItem1);
      // Copies the width and height into LinearLayout params so that margins can be set on them.
      LinearLayout.LayoutParams params = new
            LinearLayout.LayoutParams(viewItem1.getLayoutParams());
      // Left, right and bottom margins each get SystemUtils.dipToPx(activity, 10.0f); the top
      // margin is 0, so cards are spaced by the bottom margin alone.
      params.setMargins(SystemUtils.dipToPx(activity, 10.0f), 0, SystemUtils.dipToPx(activity, 10.0f),
            SystemUtils.dipToPx(activity, 10.0f));//4个参数按顺序分别是左上右下
      viewItem1.setLayoutParams(params);
    }
  }

  /**
   * Same as addMaleTags, but reads the female tables and coverImagesB and fills linearlayoutNv;
   * the same index-length requirement applies.
   */
  private void addFemaleTags() {

    for (int i = 0; i < femaleMainGenres.length; i++) {

      final String[] rtagtitle = femaleMainGenres[i].split("#");
      View viewItem1 = inflater.inflate(R.layout.item_biaoqian, null);
      TextView title =  viewItem1.findViewById(R.id.biaoqian_title);
      TextView rtitle =  viewItem1.findViewById(R.id.biaoqian_rtitle);
      RelativeLayout relayout = (RelativeLayout) viewItem1.findViewById(R.id.relayout);
      relayout.setBackgroundColor(
            getResources().getColor(femaleGenreColors[i]));
      title.setText(rtagtitle[0]);
      rtitle.setText(rtagtitle[1]);
      ImageView img =  viewItem1.findViewById(R.id.biaoqian_img);
      img.setImageResource(coverImagesB[i]);
      DISRecyclerView recyclerView = (DISRecyclerView)viewItem1.findViewById(R.id.biaoqian_recyclerview);

      recyclerView.setLayoutManager(new DisGridLayoutManager(activity, 4));
      final ArrayList<String> rtag = new ArrayList<String>(Arrays.asList(femaleSubtagGroups[i]));
      final TextAdapter adapter = new TextAdapter(activity, rtag);
      recyclerView.setAdapter(adapter);
      recyclerView.setHasFixedSize(true);

      adapter.setColorClickListener(new BaseConcatAdapter.ColorClickListener() {
        @Override public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

          String mTag = adapter.getData().get(position);
          Intent intent=new Intent(activity, TagsActivity.class);
          intent.putStringArrayListExtra("rtag", rtag);
          intent.putExtra("tag", mTag);
          intent.putExtra("title", rtagtitle[0]);
          startActivity(intent);

        }

        @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder,
                                                  int position) {
          return false;
        }
      });
      relayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {


          Intent intent=new Intent(activity, TagsActivity.class);
          intent.putStringArrayListExtra("rtag", rtag);
          intent.putExtra("tag", "全部");
          intent.putExtra("title", rtagtitle[0]);
          startActivity(intent);

        }
      });
      linearlayoutNv.addView(viewItem1);
      LinearLayout.LayoutParams params = new
            LinearLayout.LayoutParams(viewItem1.getLayoutParams());
      params.setMargins(SystemUtils.dipToPx(activity, 10.0f), 0, SystemUtils.dipToPx(activity, 10.0f),
            SystemUtils.dipToPx(activity, 10.0f));//4个参数按顺序分别是左上右下
      viewItem1.setLayoutParams(params);

    }
  }

  /**
   * Same as addMaleTags, but reads the other-genre tables and coverImagesC and fills
   * linearlayoutOther.
   */
  private void addOtherTags() {

    for (int i = 0; i < otherMainGenres.length; i++) {

      final String[] rtagtitle = otherMainGenres[i].split("#");
      View viewItem1 = inflater.inflate(R.layout.item_biaoqian, null);
      TextView title =  viewItem1.findViewById(R.id.biaoqian_title);
      TextView rtitle =  viewItem1.findViewById(R.id.biaoqian_rtitle);
      RelativeLayout relayout = (RelativeLayout) viewItem1.findViewById(R.id.relayout);
      relayout.setBackgroundColor(
            getResources().getColor(otherGenreColors[i]));
      title.setText(rtagtitle[0]);
      rtitle.setText(rtagtitle[1]);
      ImageView img =  viewItem1.findViewById(R.id.biaoqian_img);
      img.setImageResource(coverImagesC[i]);
      DISRecyclerView recyclerView = (DISRecyclerView)viewItem1.findViewById(R.id.biaoqian_recyclerview);

      recyclerView.setLayoutManager(new DisGridLayoutManager(activity, 4));
      final ArrayList<String> rtag = new ArrayList<String>(Arrays.asList(otherSubtagGroups[i]));
      // The adapter holds a fixed-size list view of the sub-tag array, while rtag is a separate
      // ArrayList copy of the same strings, used only for the intent extra.
      final TextAdapter adapter = new TextAdapter(activity, Arrays.asList(otherSubtagGroups[i]));
      recyclerView.setAdapter(adapter);
      recyclerView.setHasFixedSize(true);

      adapter.setColorClickListener(new BaseConcatAdapter.ColorClickListener() {
        @Override public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

          String mTag = adapter.getData().get(position);
          Intent intent=new Intent(activity, TagsActivity.class);
          intent.putStringArrayListExtra("rtag", rtag);
          intent.putExtra("tag", mTag);
          intent.putExtra("title", rtagtitle[0]);
          startActivity(intent);

        }

        @Override public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder,
                                                  int position) {
          return false;
        }
      });
      relayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {


          Intent intent=new Intent(activity, TagsActivity.class);
          intent.putStringArrayListExtra("rtag", rtag);
          intent.putExtra("tag", "全部");
          intent.putExtra("title", rtagtitle[0]);
          startActivity(intent);

        }
      });
      linearlayoutOther.addView(viewItem1);
      LinearLayout.LayoutParams params = new
            LinearLayout.LayoutParams(viewItem1.getLayoutParams());
      params.setMargins(SystemUtils.dipToPx(activity, 10.0f), 0, SystemUtils.dipToPx(activity, 10.0f),
            SystemUtils.dipToPx(activity, 10.0f));//4个参数按顺序分别是左上右下
      viewItem1.setLayoutParams(params);

    }
  }



  /**
   * Icon and label for this page's tab, read by whatever hosts the fragments as tabs.
   */
  @Override
  public int getTabIcon() {
    return R.drawable.tag_icon;
  }

  @Override
  public String getPageTag() {
    return "分类";
  }
}
