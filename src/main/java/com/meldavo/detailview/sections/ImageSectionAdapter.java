/*
 * Shows a detail image section and opens a full-size image screen when tapped. getView inflates
 * the given layout and copies the cursor's first row into the contentValues field. It picks an
 * image URL by the meglink's entity type and requests it from LoadImageManager. The handler puts
 * any Bitmap it receives into the image view of the most recently built row. When a full-image URL
 * exists, the image gets an enlarge button and a click listener that pushes
 * DetailImageViewFragment for that URL.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.TwoImageView;

public class ImageSectionAdapter extends MegCursorAdapter {

    Context context;
    ContentValues contentValues;
    View view;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter. It draws into the view field, meaning the latest view from getView.
     * Messages whose obj is not a Bitmap, null included, are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (view != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                if (imageView != null) {
                    if (message.obj instanceof Bitmap) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap((Bitmap) message.obj);
                    }
                }
            }
        }
    };
    /**
     * Layout inflated in getView, and to[0] is the id of the image view that configureImage looks
     * up.
     */
    int layout;
    private String[] from;
    private int[] to;

    public ImageSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        return cursor != null && cursor.getCount() > 0 ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(layout, null);
        Cursor cursor = getCursor();

        // Without a first row the inflated layout is returned with no image and no click handling.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && cursor.moveToFirst()) {
            contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            // The contentValues field is also read later by imageClickListener, so a tap uses the
            // row from the latest getView.
            configureImage(view, contentValues);
            configureFullImage(view, contentValues);
        }

        return view;
    }

    private void configureFullImage(View view, ContentValues contentValues) {
        String fullImageUrl = contentValues.getAsString(EntityColumns.MEG_FULL_IMAGE_FULL_URL);
        if (!TextUtils.isEmpty(fullImageUrl)) {
            TwoImageView image = (TwoImageView) view.findViewById(R.id.image);
            image.setOnClickListener(imageClickListener);
            image.showEnlargeButton(true);
        }
    }

    private void configureImage(View view, ContentValues contentValues) {
        // Show the whole image
        TwoImageView imageView = (TwoImageView) view.findViewById(to[0]);
        if (imageView != null) {
            String imageUrl;

            // For the MORE_TAB entity the URL comes from the VALUE column. Other entities use the
            // detail image URL, falling back to the basic detail image URL when that is empty.
            DatabaseEntityHelper.DatabaseEntityAliases entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(getMeglink());

            if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
                imageUrl = contentValues.getAsString(EntityColumns.MORE_TAB.VALUE);
            } else {
                imageUrl = contentValues.getAsString(EntityColumns.MEG_DETAIL_IMAGE_FULL_URL);
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = contentValues.getAsString(EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL);
                }
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                // The handler goes to loadImage, and the returned value is also sent through it at
                // once. A Bitmap returned directly is therefore shown right away, and any other
                // result is dropped by the handler's Bitmap check.
                Bitmap bitmap = LoadImageManager.loadImage(context, imageUrl, handler, 0, true);
                Message msg = Message.obtain();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * The UUID and entity alias come from the adapter's meglink. The fragment is pushed onto the
     * activity's back stack under that meglink, so context must be a FragmentActivity.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View imageView) {
            if (imageView.getId() == R.id.image) {
                String imageUrl = contentValues.getAsString(EntityColumns.MEG_FULL_IMAGE_FULL_URL);

                if (imageUrl != null) {
                    String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(getMeglink());
                    DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(getMeglink());
                    BaseFragment fragment = DetailImageViewFragment.newInstance(context, imageUrl, databaseEntityAlias, uuid, false, null);
                    BaseFragment.pushFragmentToBackStack(((FragmentActivity) context).getSupportFragmentManager(), fragment, getMeglink(), context);
                }
            }
        }
    };
}
