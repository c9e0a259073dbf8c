/*
 * Binds a list of categories to rows holding a thumbnail and a name, and forwards thumbnail taps
 * to an optional listener. Each bound thumbnail carries its Category as the view tag, so one
 * shared click listener serves every row and reads the item from the tapped view. setCategories
 * replaces the whole list and refreshes every row; until it is called the adapter is empty.
 */
package adapters;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import images.CategoryNames;
import images.ImageLoader;

import java.util.Collections;
import java.util.List;

import model.wallpaper.Category;
import model.wallpaper.CategoryList;

import ro.zonep.wallpapers.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{

    public interface OnCategoryClickListener{
        void onItemClick(ImageView view, Category category);
    }

    private List<Category> categories = Collections.emptyList();
    private OnCategoryClickListener listener;
    /**
     * The instanceof check skips views without a Category tag, and taps before setListener is
     * called are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof Category && listener!=null){
                listener.onItemClick((ImageView)view,(Category)view.getTag());
            }
        }
    };
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategory(holder,position);
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category,parent,false);
        return new CategoryViewHolder(view);
    }

    public void bindCategory(CategoryViewHolder holder,int position){
        Category category = categories.get(position);
        // The tag is reset on every bind, so a recycled row reports the category it now shows, not
        // the one it held before.
        holder.thumbnail.setTag(category);
        holder.thumbnail.setOnClickListener(clickListener);
        // A non-empty display name wins; otherwise the name is derived from the category id.
        holder.nameView.setText(!TextUtils.isEmpty(category.getCategoryName())?category.getCategoryName():
                                                        CategoryNames.toDisplayName(category.getCategory()));
        // The dominant color is the placeholder while the image loads. With no URL it is the whole
        // image, set explicitly so a recycled row does not keep the previous category's picture.
        if(category.getCategoryImageUrl()!=null)
                ImageLoader.loadInto(holder.thumbnail,new ColorDrawable(category.getDominantColorInt()),category.getCategoryImageUrl());
        else
            holder.thumbnail.setImageDrawable(new ColorDrawable(category.getDominantColorInt()));
    }
    public void setListener(OnCategoryClickListener listener){
                this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
    public void setCategories(CategoryList categoryList){
        categories = categoryList.getCategories();
        notifyDataSetChanged();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnail=(ImageView)itemView.findViewById(R.id.imageView);
            nameView=(TextView)itemView.findViewById(R.id.categoryName);
        }
    }
}
