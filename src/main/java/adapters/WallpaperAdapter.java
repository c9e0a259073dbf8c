/*
 * Binds wallpapers to rows that hold only a thumbnail and forwards taps to an optional listener,
 * using the same tag-on-view scheme as CategoryAdapter. setWallpapers replaces the list and
 * addWallpapers extends it; both refresh every row.
 */
package adapters;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import images.ImageLoader;

import java.util.Collections;
import java.util.List;

import model.wallpaper.Wallpaper;
import model.wallpaper.WallpaperList;

import ro.zonep.wallpapers.R;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    public interface OnWallpaperClickListener{
        void onItemClick(ImageView view, Wallpaper wallpaper);
    }

    private List<Wallpaper> wallpapers = Collections.emptyList();
    private OnWallpaperClickListener listener;
    /**
     * Taps are ignored until setListener is called, and also when the view holds no Wallpaper tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof Wallpaper && listener!=null){
                listener.onItemClick((ImageView)view,(Wallpaper)view.getTag());
            }
        }
    };

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        bindWallpaper(holder,position);
    }

    public WallpaperViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wallpaper,parent,false);
        return new WallpaperViewHolder(view);
    }

    public void bindWallpaper(WallpaperViewHolder holder,int position){
        Wallpaper wallpaper = wallpapers.get(position);
        holder.thumbnail.setTag(wallpaper);
        holder.thumbnail.setOnClickListener(clickListener);
        // The dominant color shows until the thumbnail finishes loading.
        ImageLoader.loadInto(holder.thumbnail,new ColorDrawable(wallpaper.getDominantColorInt()),wallpaper.getThumbnailWallpaperUrl());
    }
    public void setListener(OnWallpaperClickListener listener){
                this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public void setWallpapers(WallpaperList wallpaperList){
        wallpapers = wallpaperList.getWallpapers();
        notifyDataSetChanged();
    }
    public void addWallpapers(WallpaperList wallpaperList){
        // The initial Collections.emptyList() is immutable, so addAll on it would throw. An empty
        // adapter instead takes the incoming list, and later batches are appended to that list.
        if(wallpapers.size()==0){
            wallpapers = wallpaperList.getWallpapers();
        }else{
            wallpapers.addAll(wallpaperList.getWallpapers());
        }
        // Refreshes every row, not just the appended range.
        notifyDataSetChanged();
    }

    static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        WallpaperViewHolder(View itemView) {
            super(itemView);
            thumbnail=(ImageView)itemView.findViewById(R.id.imageView);
        }
    }
}
