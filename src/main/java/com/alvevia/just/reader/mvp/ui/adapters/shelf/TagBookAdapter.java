/*
 * Item delegate that binds a tagged-book row into item_book: title, author, intro, a category
 * label, a rounded cover and an add button. The add icon reflects whether the book id is in
 * addedIds. Tapping add asks BookCache to fetch and add a book not yet listed. The icon changes
 * only after the owner passes a new list through setAddedIds.
 */
package com.alvevia.just.reader.mvp.ui.adapters.shelf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.ui.adapters.base.ItemDelegate;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.widget.RoundedCornerTransformation;
import com.alvevia.just.reader.network.ApiHost;

import java.util.List;

public class TagBookAdapter implements ItemDelegate<TagsBooks.BooksBean> {
    Context context;
    List<String> addedIds;

    public TagBookAdapter(Context context, List<String> addedIds) {
        this.context = context;
        this.addedIds = addedIds;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_book;
    }

    @Override
    public void convert(ViewHolder holder, final TagsBooks.BooksBean book, int position) {
        holder.setText(R.id.bookName, book.getTitle());
        holder.setText(R.id.bookAuthor, book.getAuthor());
        holder.setText(R.id.bookContent, book.getShortIntro());
        // Made visible first so a reused row that was hidden earlier can show a label. The minor
        // category wins, the major category is the fallback, and with neither the label is hidden.
        holder.getView(R.id.txFenlei).setVisibility(View.VISIBLE);
        if (book.getMinorCate() != null && !book.getMinorCate().equals("")) {
            holder.setText(R.id.txFenlei, book.getMinorCate());
        } else if (book.getMajorCate() != null && !book.getMajorCate().equals("")) {
            holder.setText(R.id.txFenlei, book.getMajorCate());
        } else {
            holder.getView(R.id.txFenlei).setVisibility(View.GONE);
        }

        int resId;

        resId = addedIds.contains(book.get_id()) ? R.drawable.bangdan_add_icon_selected : R.drawable.bangdan_add_icon_normal;

        holder.setImageResource(R.id.ivAdd, resId);
        holder.getView(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked against the list current at click time, so a tap on a book already
                // listed does nothing.
                if (!addedIds.contains(book.get_id())) {
                    BookCache.getInstance().fetchAndAddBook(book.get_id(), book.getTitle(), book.getAuthor(), book.getCover());
                }
            }
        });


        Glide.with(context)
            .load(ApiHost.getBaseUrl(4) + book.getCover())
            .placeholder(R.drawable.jiazaitupian_bg)
            .error(R.drawable.jiazaitupian_bg)
            .centerCrop()
            .transform(new RoundedCornerTransformation(context, 4))
            .into(((ImageView) holder.getView(R.id.bookImg)));

    }

    @Override
    public boolean isForViewType(TagsBooks.BooksBean item, int position) {
        // Rows whose title equals "AD" are not handled by this delegate.
        return !item.getTitle().equals("AD");
    }

    /**
     * Replaces the list used by later binds and clicks. Rows already shown keep their icons until
     * they are bound again.
     */
    public void setAddedIds(List<String> addedIds) {
        this.addedIds = addedIds;
    }
}
