/*
 * Renders ranking rows in one of two layouts, chosen by each wrapper's type. Type 2 shows the
 * rankings in obj1 and obj2 side by side, each with a title, its first book's cover and a colored
 * tag that opens RankActivity for that ranking. Any other type shows obj1 alone with its top three
 * books, each opening BookActivity, plus a more button that opens RankActivity. Covers load with
 * Glide from ApiHost.getBaseUrl(4) joined to the cover path, with the same drawable as placeholder
 * and error image. Each branch hides the section it does not use.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.RGenderRanksWrrapper;
import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.RankActivity;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.network.ApiHost;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.List;

public class RankAdapter extends BaseAdapter2<RGenderRanksWrrapper> {

    /**
     * Fourteen tag colors. convert picks from them by row position modulo 14, so the colors repeat
     * every fourteen rows.
     */
    private int[] tagColors = new int[]{
            R.color.biaoqian_tag1, R.color.biaoqian_tag2,
            R.color.biaoqian_xuanhuan, R.color.biaoqian_kehuan,
            R.color.biaoqian_lishi, R.color.biaoqian_wangyou,
            R.color.biaoqian_wuxia, R.color.biaoqian_junshi,
            R.color.biaoqian_lingyi, R.color.biaoqian_zhentan,
            R.color.biaoqian_jishi, R.color.biaoqian_dushi,
            R.color.biaoqian_yanqing, R.color.biaoqian_qingxiaoshuo};

    public RankAdapter(Context context, List<RGenderRanksWrrapper> datas) {
        super(context, R.layout.item_rank,datas);
    }

    @Override
    protected void convert(ViewHolder holder, RGenderRanksWrrapper rank, int position) {
        // Rows whose wrapper has no obj1, or whose obj1 has no data, return before any view is
        // touched.
        if (rank.getObj1()==null) {
            return;
        }
        if (rank.getObj1().getmDatas()==null){
            return;
        }
        // Type 2 is the only value that selects the paired layout. Every other type, including
        // unknown ones, falls through to the single-ranking branch.
        if (rank.getType() == 2) {
            //两个排行榜并排显示

            holder.getView(R.id.rank1_ll).setVisibility(View.GONE);
            holder.getView(R.id.rank2_ll).setVisibility(View.VISIBLE);

            holder.setText(R.id.rank2_title1,rank.getObj1().getTitle());
            holder.setText(R.id.rank2_title2,rank.getObj2().getTitle());
            // Only each ranking's first book cover is used, and only when its list is not empty.
            if (rank.getObj1().getmDatas().getRanking().getBooks().size() > 0) {
                Glide.with(context).load(ApiHost.getBaseUrl(4) + rank.getObj1().getmDatas().getRanking().getBooks().get(0).getCover())
                        .placeholder(R.drawable.jiazaitupian_bg)
                        .error(R.drawable.jiazaitupian_bg)
                        .into((ImageView) holder.getView(R.id.rank2_img1));
            }
            // Each side is checked on its own, so an empty book list in obj2 skips only that
            // side's image load.
            if (rank.getObj2().getmDatas().getRanking().getBooks().size() > 0) {
                Glide.with(context).load(ApiHost.getBaseUrl(4) + rank.getObj2().getmDatas().getRanking().getBooks().get(0).getCover())
                        .placeholder(R.drawable.jiazaitupian_bg)
                        .error(R.drawable.jiazaitupian_bg)
                        .into((ImageView) holder.getView(R.id.rank2_img2));
            }

            //rank2tag
            holder.getView(R.id.rank2_tag1).setBackgroundColor(context.getResources().getColor(tagColors[position % 14]));
            // The second tag takes the next color in the cycle. At position 13 the first tag uses
            // index 13 and the second wraps to index 0.
            holder.getView(R.id.rank2_tag2).setBackgroundColor(context.getResources().getColor(tagColors[(position + 1) % 14]));

            //rank2tag Click
            holder.getView(R.id.rank2_tag1).setOnClickListener(new View.OnClickListener() {
                // The listener reads the ranking's id and title when clicked and passes them as
                // the rankId and rankTitle extras.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RankActivity.class);
                    intent.putExtra("rankId", rank.getObj1().getId());
                    intent.putExtra("rankTitle", rank.getObj1().getTitle());
                    context.startActivity(intent);
                }
            });
            holder.getView(R.id.rank2_tag2).setOnClickListener(new View.OnClickListener() {
                // Works like the first tag, but for the ranking in obj2.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RankActivity.class);
                    intent.putExtra("rankId", rank.getObj2().getId());
                    intent.putExtra("rankTitle", rank.getObj2().getTitle());
                    context.startActivity(intent);
                }
            });
        }else {
            //单个排行榜--点击书籍开启书籍详情
            holder.getView(R.id.rank2_ll).setVisibility(View.GONE);
            holder.getView(R.id.rank1_ll).setVisibility(View.VISIBLE);

            // The ranking title is set before the size check, so it still shows when the book
            // slots are cleared below.
            holder.setText(R.id.rank1_title,rank.getObj1().getTitle());
            // Only lists with at least three books fill the three slots. With fewer, the slots are
            // cleared.
            if (rank.getObj1().getmDatas().getRanking().getBooks().size() < 3) {
                // A holder may have shown another ranking before. So the short-list path blanks
                // every title and author slot, puts the placeholder into each cover and removes
                // the book and more listeners, rather than leaving the earlier row's content.
                for (int id : new int[]{R.id.rank1_title1, R.id.rank1_title2, R.id.rank1_title3,
                        R.id.rank1_author1, R.id.rank1_author2, R.id.rank1_author3}) {
                    holder.setText(id, "");
                }
                for (int id : new int[]{R.id.rank1_img1, R.id.rank1_img2, R.id.rank1_img3}) {
                    Glide.with(context).load(R.drawable.jiazaitupian_bg).into((ImageView) holder.getView(id));
                }
                for (int id : new int[]{R.id.rank1_tag1, R.id.rank1_tag2, R.id.rank1_tag3, R.id.rank_more}) {
                    holder.getView(id).setOnClickListener(null);
                }
                // Returning here skips the reads of books 0 to 2 below, which need at least three
                // entries.
                return;
            }
            // Books 0, 1 and 2 fill the first, second and third slots in list order.
            holder.setText(R.id.rank1_title1, rank.getObj1().getmDatas().getRanking().getBooks().get(0).getTitle());
            holder.setText(R.id.rank1_title2, rank.getObj1().getmDatas().getRanking().getBooks().get(1).getTitle());
            holder.setText(R.id.rank1_title3, rank.getObj1().getmDatas().getRanking().getBooks().get(2).getTitle());
            holder.setText(R.id.rank1_author1, rank.getObj1().getmDatas().getRanking().getBooks().get(0).getAuthor());
            holder.setText(R.id.rank1_author2, rank.getObj1().getmDatas().getRanking().getBooks().get(1).getAuthor());
            holder.setText(R.id.rank1_author3, rank.getObj1().getmDatas().getRanking().getBooks().get(2).getAuthor());
            //rank1Image
            Glide.with(context).load(ApiHost.getBaseUrl(4) + rank.getObj1().getmDatas().getRanking().getBooks().get(0).getCover())
                    .placeholder(R.drawable.jiazaitupian_bg)
                    .error(R.drawable.jiazaitupian_bg)
                    .into((ImageView) holder.getView(R.id.rank1_img1));
            // The three covers load independently, and each falls back to the placeholder only on
            // its own failure.
            Glide.with(context).load(ApiHost.getBaseUrl(4) + rank.getObj1().getmDatas().getRanking().getBooks().get(1).getCover())
                    .placeholder(R.drawable.jiazaitupian_bg)
                    .error(R.drawable.jiazaitupian_bg)
                    .into((ImageView) holder.getView(R.id.rank1_img2));
            Glide.with(context).load(ApiHost.getBaseUrl(4) + rank.getObj1().getmDatas().getRanking().getBooks().get(2).getCover())
                    .placeholder(R.drawable.jiazaitupian_bg)
                    .error(R.drawable.jiazaitupian_bg)
                    .into((ImageView) holder.getView(R.id.rank1_img3));
            //click
            holder.getView(R.id.rank1_tag1).setOnClickListener(new View.OnClickListener() {
                // Opens the book detail screen for the first book, passing its _id, author and
                // cover path (without the base URL) as the bookId, author and img extras.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookActivity.class);
                    intent.putExtra("bookId", rank.getObj1().getmDatas().getRanking().getBooks().get(0).get_id());
                    intent.putExtra("author", rank.getObj1().getmDatas().getRanking().getBooks().get(0).getAuthor());
                    intent.putExtra("img", rank.getObj1().getmDatas().getRanking().getBooks().get(0).getCover());
                    context.startActivity(intent);
                }
            });
            holder.getView(R.id.rank1_tag2).setOnClickListener(new View.OnClickListener() {
                // Works like the first slot, for book index 1.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookActivity.class);
                    intent.putExtra("bookId", rank.getObj1().getmDatas().getRanking().getBooks().get(1).get_id());
                    intent.putExtra("author", rank.getObj1().getmDatas().getRanking().getBooks().get(1).getAuthor());
                    intent.putExtra("img", rank.getObj1().getmDatas().getRanking().getBooks().get(1).getCover());
                    context.startActivity(intent);
                }
            });
            holder.getView(R.id.rank1_tag3).setOnClickListener(new View.OnClickListener() {
                // Works like the first slot, for book index 2. The list is read again when
                // clicked, not when the row was bound.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookActivity.class);
                    intent.putExtra("bookId", rank.getObj1().getmDatas().getRanking().getBooks().get(2).get_id());
                    intent.putExtra("author", rank.getObj1().getmDatas().getRanking().getBooks().get(2).getAuthor());
                    intent.putExtra("img", rank.getObj1().getmDatas().getRanking().getBooks().get(2).getCover());
                    context.startActivity(intent);
                }
            });

            //more
            holder.getView(R.id.rank_more).setOnClickListener(new View.OnClickListener() {
                // The more button opens the full ranking, using obj1's id and title.
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RankActivity.class);
                    intent.putExtra("rankId", rank.getObj1().getId());
                    intent.putExtra("rankTitle", rank.getObj1().getTitle());
                    context.startActivity(intent);
                }
            });
        }
    }
}
