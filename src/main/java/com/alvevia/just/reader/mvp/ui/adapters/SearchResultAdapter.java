/*
 * Shows search results as book rows with title, author, intro, an optional category, a cover and
 * an add button. The add icon depends on whether the book id is in addedIds, which is read from
 * BookCache getBookNames. setData and reloadAddedIds refresh that list, and a tap on add asks
 * BookCache to fetch a book not yet listed.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.network.ApiHost;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter2<SearchResult.BooksBean> {
    List<String> addedIds = new ArrayList<>();

    public SearchResultAdapter(Context context, List<SearchResult.BooksBean> the_books) {
        super(context, R.layout.item_book, the_books);
    }


    /**
     * Rereads the list and redraws all rows. convert never rereads it, so this is how the icons
     * catch up after a book is added.
     */
    public void reloadAddedIds() {
        addedIds = BookCache.getInstance().getBookNames();
        notifyDataSetChanged();
    }


    @Override
    protected void convert(ViewHolder holder, final SearchResult.BooksBean book, int position) {
        holder.setText(R.id.bookName, book.getTitle());
        holder.setText(R.id.bookAuthor, book.getAuthor());
        holder.setText(R.id.bookContent, book.getShortIntro());

        if (book.getCat() != null && !book.getCat().equals("")) {
            holder.setText(R.id.txFenlei, book.getCat());
            holder.getView(R.id.txFenlei).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.txFenlei).setVisibility(View.GONE);
        }

        int resId;
        resId = addedIds.contains(book.get_id()) ? R.drawable.bangdan_add_icon_selected : R.drawable.bangdan_add_icon_normal;
        holder.setImageResource(R.id.ivAdd, resId);

        holder.getView(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listed book is not fetched again. The icon stays as
                // it is until the next refresh.
                if (!addedIds.contains(book.get_id())) {
                    BookCache.getInstance().fetchAndAddBook(book.get_id(), book.getTitle(), book.getAuthor(), book.getCover());
                }
            }
        });

        // The cover path goes after the base URL that ApiHost returns for argument 4. One
        // placeholder covers both loading and failure.
        Glide.with(context)
            .load(ApiHost.getBaseUrl(4) + book.getCover())
            .placeholder(R.drawable.jiazaitupian_bg)
            .error(R.drawable.jiazaitupian_bg)
            .into(((ImageView) holder.getView(R.id.bookImg)));

    }

    @Override
    public void setData(List<SearchResult.BooksBean> data) {
        // Read before super.setData so the rows bound for the new data see the current list.
        addedIds = BookCache.getInstance().getBookNames();
        super.setData(data);
    }

}
