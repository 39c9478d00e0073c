/*
 * Shows the wallpapers of one category in a swipeable pager and lets the user set, save or share
 * the page on screen. onCreate reads the category id and name from the intent extras. A background
 * POST then fetches the category's JSON list, which Gson parses into the static wallpaperItem and
 * hands to the pager adapter. Each of the three action buttons records a choice in selectedItem
 * and starts a background download of the current page's full image into shareBitmap. When that
 * finishes, the recorded action runs on the main thread and dismisses the shared progress dialog.
 */
package com.wp.meniaa.wallpaper;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.wp.meniaa.R;
import com.wp.meniaa.Utils;
import com.wp.meniaa.ccontrol.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WallpaperActivity extends AppCompatActivity {

    /**
     * Category id and title from the launching intent; id is sent as menu_id in the list request.
     */
    private String id, name;
    private ViewPager viewPager;
    private TextView txtName, txtCount, txtShare, txtSave, txtSet;
    private LinearLayout adView;
    /**
     * Full image of the current page, cleared before each download and read by setWallpaper,
     * saveWallpaper and shareWallpaper after it.
     */
    private Bitmap shareBitmap = null;
    private WallpaperAdapter myPagerAdapter;
    private static final float MIN_SCALE_DEPTH = 0.75f;
    private static final float MIN_SCALE_ZOOM = 0.85f;
    private static final float MIN_ALPHA_SLIDE = 0.35f;
    private static final float SCALE_FACTOR_SLIDE = .85f;
    private static final float MIN_ALPHA_ZOOM = 0.5f;
    /**
     * Scratch values written by the pager transformer branches that end with break, then applied
     * together after the switch.
     */
    private float scale, alpha, translationX;
    /**
     * Holds the image view of whichever page the adapter instantiated last, which can be a
     * neighbour of the visible page because ViewPager creates pages ahead of time.
     */
    public TouchImageView imageView;
    /**
     * Progress dialog of the current image download; each action method dismisses it when done.
     */
    private Dialog progressDialog = null;
    public static Dialog dialog;
    /**
     * Static, so the parsed list is shared by every instance of this activity; its data stays null
     * until a list response is parsed.
     */
    public static WallpaperItem wallpaperItem = new WallpaperItem();

    /**
     * Which action the next finished download runs: 1 set, 2 save, 3 share. It is read when the
     * download completes, so the latest tap decides.
     */
    private int selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar, not only the navigation icon, closes the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without an id extra, id and name stay null and the title view is not filled.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("id")) {
                id = b.getString("id");
                name = b.getString("name");
                txtName = findViewById(R.id.txtName);
                txtName.setText(name);
                txtName.setTypeface(Utils.font);
            }
        }

        adView = findViewById(R.id.adView);
        Utils.showBannerAds(adView, this);

        txtSet = findViewById(R.id.txtSet);
        txtSet.setTypeface(Utils.font, Typeface.BOLD);
        txtSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = 1;
                new getBitmap().execute();
            }
        });

        txtSave = findViewById(R.id.txtSave);
        txtSave.setTypeface(Utils.font, Typeface.BOLD);
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = 2;
                new getBitmap().execute();
            }
        });

        txtShare = findViewById(R.id.txtShare);
        txtShare.setTypeface(Utils.font, Typeface.BOLD);
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem = 3;
                new getBitmap().execute();
            }
        });

        txtCount = findViewById(R.id.txtCount);
        txtCount.setTypeface(Utils.font, Typeface.BOLD);
        viewPager = findViewById(R.id.viewPager);

        // The transformer is installed before any adapter exists; it also keeps the page counter
        // text up to date.
        setPagerTransformation();

        // The list is requested only when a connection exists; otherwise an error dialog is shown
        // and the pager stays empty.
        if (Utils.isNetworkAvailable(this))
            new getWallpaper().execute(Utils.API_PATH + "categoryList");
        else
            Utils.showErrorDialog(WallpaperActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
    }

    /**
     * Applies shareBitmap as the system wallpaper and shows the same error toast whether the
     * bitmap is missing or the manager throws; the progress dialog is dismissed afterwards.
     */
    private void setWallpaper() {
        try {
            if (shareBitmap == null) {
                Toast.makeText(WallpaperActivity.this, "Error to set the Wallpaper", Toast.LENGTH_SHORT).show();
            } else {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(WallpaperActivity.this);

                try {
                    myWallpaperManager.setBitmap(shareBitmap);
                    Toast.makeText(WallpaperActivity.this, "Wallpaper set successfully.", Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    Toast.makeText(WallpaperActivity.this, "Error to set the Wallpaper", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(WallpaperActivity.this, "Error to set the Wallpaper", Toast.LENGTH_SHORT).show();
        }

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Writes shareBitmap as a JPEG at quality 90 into the save folder under external storage,
     * using the photo file name from the list.
     */
    private void saveWallpaper(String fileName) {
        try {
            if (shareBitmap == null) {
                Toast.makeText(WallpaperActivity.this, "Error to Save the Wallpaper", Toast.LENGTH_SHORT).show();
            } else {
                String stringFilePath = Environment.getExternalStorageDirectory().toString();
                // The folder name is appended to the storage path as a plain string, with no
                // separator added here.
                File f = new File(stringFilePath + Utils.saveFolderName);
                f.mkdirs();

                File file = new File(f, fileName);
                // Rejects a file name from the server that resolves outside the folder, such as
                // one containing ../; the exception lands in the outer catch and shows the error
                // toast.
                if (!isInsideFolder(f, file)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                // An existing file of the same name is replaced rather than kept.
                if (file.exists()) {
                    file.delete();
                }

                try {
                    FileOutputStream out = new FileOutputStream(file);
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                    Toast.makeText(WallpaperActivity.this, "Saved the Wallpaper Successful", Toast.LENGTH_SHORT).show();

                    // Registers the new file with the media scanner so gallery apps can list it;
                    // the completion callback does nothing.
                    MediaScannerConnection.scanFile(WallpaperActivity.this, new String[]{file.getPath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The outer catch shows the error toast.
                    throw e;
                }
            }
        } catch (Exception e) {
            Toast.makeText(WallpaperActivity.this, "Error to Save the Wallpaper", Toast.LENGTH_SHORT).show();
        }

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Compares canonical paths, which resolves .. and symbolic links. The base gets a trailing
     * separator so that a folder /sd/Wall does not accept /sd/Wallpapers/a.jpg, whose path merely
     * starts with the same letters.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Writes shareBitmap as a PNG at quality 100 into the app's external cache under a millisecond
     * timestamp name, then offers it to other apps through a send chooser.
     */
    private void shareWallpaper() {
        try {
            if (shareBitmap == null) {
                Toast.makeText(WallpaperActivity.this, "Error to Share the Wallpaper", Toast.LENGTH_SHORT).show();
            } else {
                File sdCard = getExternalCacheDir();
                File shareFile = new File(sdCard, Calendar.getInstance().getTimeInMillis() + ".png");

                // A failed write goes to the outer catch, so nothing half-written is shared.
                FileOutputStream fileOutputStream = new FileOutputStream(shareFile);
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The stream is a plain file URI built from the cache path.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile));

                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(WallpaperActivity.this, "Error to Share the Wallpaper", Toast.LENGTH_SHORT).show();
        }

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Downloads the full image of one page into shareBitmap and then runs the action chosen by
     * selectedItem. Each tap creates a new instance, since an AsyncTask can be executed only once.
     */
    private class getBitmap extends AsyncTask<String, Void, Boolean> {

        private int pos;

        getBitmap() {
            super();
            // The page is fixed when the task is created, so swiping during the download does not
            // change which image is used or which file name is saved.
            pos = viewPager.getCurrentItem();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared first so a failed download leaves null, which each action reports with an
            // error toast.
            shareBitmap = null;
            progressDialog = new Dialog(WallpaperActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            TextView txt = progressDialog.findViewById(R.id.txtPleaseWait);
            txt.setTypeface(Utils.font, Typeface.BOLD);
            txt.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The same URL the pager adapter loads for this page: image path,
                // category_list/logo/, item id, then photo name.
                URL url = new URL(Utils.IMAGE_PATH + "category_list/logo/" +
                        wallpaperItem.data.get(pos).id + "/"
                        + wallpaperItem.data.get(pos).photo);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                // decodeStream returns null for data it cannot decode, which the actions then
                // treat like a failed download.
                shareBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();

                return true;
            } catch (Exception e) {
                // Any failure just returns false; onPostExecute ignores the flag and still runs
                // the action, which checks shareBitmap instead.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            switch (selectedItem) {
                case 1:
                    setWallpaper();
                    break;
                case 2:
                    saveWallpaper(wallpaperItem.data.get(pos).photo);
                    break;
                case 3:
                    shareWallpaper();
                    break;
            }
        }
    }

    private enum TransformType {
        FLOW, DEPTH, ZOOM, SLIDE_OVER, SCALE_IN_OUT_TRANSFORMER, NORMAL, SCALING_EFFECT
    }

    /**
     * Selects the transition used below; set to SCALING_EFFECT here and never reassigned in this
     * class.
     */
    private TransformType mTransformType = TransformType.SCALING_EFFECT;

    // Applies the page transition chosen by mTransformType and updates the page counter
    private void setPagerTransformation() {
        // position is the page's offset from the centre in page widths: 0 centred, -1 one page to
        // the left, 1 one to the right.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                // Runs for every visible page on every scroll step, so the counter follows the
                // current item; for example, item index 2 of 10 shows "3 of 10".
                int currentItem = viewPager.getCurrentItem() + 1;
                txtCount.setText(currentItem + " of " + wallpaperItem.data.size());

                switch (mTransformType) {
                    case SCALE_IN_OUT_TRANSFORMER:
                        // Pages left of centre shrink toward their left edge and the others toward
                        // their right edge; at position -0.25 the scale is 0.75.
                        page.setPivotX(position < 0f ? 0f : page.getWidth());
                        page.setPivotY(page.getHeight() / 2f);
                        float scaleInOut = position < 0f ? position + 1f : 1f - position;
                        page.setScaleX(scaleInOut);
                        page.setScaleY(scaleInOut);
                        return;
                    case SLIDE_OVER:
                        // Only the page leaving to the left is changed. Translating it by
                        // -position widths keeps it in place while the next page slides over it,
                        // and it fades to no less than 0.35. At -0.5 on a 1000 px page it moves
                        // 500 px and alpha is 0.5.
                        if (position < 0 && position > -1) {
                            alpha = Math.max(MIN_ALPHA_SLIDE, 1 - Math.abs(position));
                            float xOffset = position * -page.getWidth();
                            if (xOffset > -page.getWidth()) {
                                translationX = xOffset;
                            } else {
                                translationX = 0;
                            }
                        } else {
                            alpha = 1;
                            translationX = 0;
                        }
                        break;
                    case SCALING_EFFECT:
                        float MIN_SCALE_EFFECT = .5F;
                        // Scale falls linearly from 1 at the centre to 0.5 one page away; position
                        // 0.5 gives 0.5 + 0.5 / 2 = 0.75.
                        float scaleEffect = MIN_SCALE_EFFECT + ((Math.abs(Math.abs(position) - 1)) / 2);
                        page.setScaleX(scaleEffect);
                        page.setScaleY(scaleEffect);
                        return;
                    case FLOW:
                        // Rotates about the vertical axis by up to 30 degrees one page away, in
                        // opposite directions on the two sides.
                        page.setRotationY(position * -30f);
                        return;
                    case ZOOM:
                        if (position < -1 || position > 1) {
                            alpha = 1;
                            translationX = 0;
                        } else {
                            // The scale is held between 0.85 and 1, and alpha maps that range onto
                            // 0.5 to 1. For example, position 0.1 gives scaleFactor 0.9 and alpha
                            // about 0.67.
                            float scaleFactor = Math.max(MIN_SCALE_ZOOM, 1 - Math.abs(position));

                            alpha = MIN_ALPHA_ZOOM +
                                    (scaleFactor - MIN_SCALE_ZOOM) / (1 - MIN_SCALE_ZOOM) * (1 - MIN_ALPHA_ZOOM);

                            // These are the shrink margins that pull a scaled page back toward the
                            // centre. For a 1000 by 2000 px page at scale 0.9, horizontal is 50
                            // and vertical is 100, so a page on the left moves 50 - 50 = 0 px.
                            float vertical = page.getHeight() * (1 - scaleFactor) / 2;
                            float horizontal = page.getWidth() * (1 - scaleFactor) / 2;
                            if (position < 0)
                                translationX = (horizontal - vertical / 2);
                            else
                                translationX = (-horizontal + vertical / 2);
                        }
                        break;
                    case DEPTH:
                        // The page coming from the right is held in place by translating it back
                        // by its own offset, while it fades from alpha 0 at one page away to 1 at
                        // the centre.
                        if (position > 0 && position < 1) {
                            alpha = 1 - position;
                            translationX = -position * page.getWidth();
                        } else {
                            alpha = 1;
                            translationX = 0;
                        }
                        break;
                    case NORMAL:
                        // do transform normal
                        page.setAlpha((Math.abs(Math.abs(position) - 1)));
                        return;
                    default:
                        return;
                }
                // Reached only by the SLIDE_OVER, ZOOM and DEPTH branches, which set alpha and
                // translationX above; scale is applied from the field as it stands.
                page.setAlpha(alpha);
                page.setTranslationX(translationX);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    /**
     * Posts the category id as menu_id to the given URL and keeps the raw response body for
     * parsing. It shows its own progress dialog, separate from the one the image download uses.
     */
    private class getWallpaper extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(WallpaperActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();

            TextView txt = progressDialog.findViewById(R.id.txtPleaseWait);
            txt.setTypeface(Utils.font, Typeface.BOLD);
            txt.setText("Please Wait");
        }

        @Override
        protected Boolean doInBackground(String... Url) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Url[0]);

                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("menu_id", id));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Succeeds only with a response body; the connection manager is shut down on both
                // non-exception paths.
                if (httpResponse.getEntity() != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    httpClient.getConnectionManager().shutdown();
                    return true;
                }
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A failed request closes the dialog and shows nothing else.
            if (result) {
                parseWallpaperResponse(responseString);
            }
        }
    }

    /**
     * Replaces the static list with the parsed one and builds the pager only when data is present
     * and status is success. Malformed JSON or a missing status throws inside the try and shows
     * the error dialog. Any other mismatch leaves the pager empty without a message.
     */
    private void parseWallpaperResponse(String responseString) {
        try {
            Gson gson = new Gson();
            wallpaperItem = gson.fromJson(responseString, WallpaperItem.class);
            if (wallpaperItem != null) {
                if (wallpaperItem.data != null) {
                    if (wallpaperItem.status.equals("success")) {
                        setWallpaperAdapter();
                    }
                }
            }
        } catch (Exception e) {
            Utils.showErrorDialog(WallpaperActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            e.printStackTrace();

        }
    }


    /**
     * The adapter works directly on the parsed data list.
     */
    private void setWallpaperAdapter() {
        myPagerAdapter = new WallpaperAdapter(wallpaperItem.data);
        viewPager.setAdapter(myPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; the override plays the reverse of the
        // entry animation.
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Creates one page per list entry. Each page inflates pager_item and loads its image with
     * Picasso, showing a loading placeholder and, on failure, an error image.
     */
    private class WallpaperAdapter extends PagerAdapter {

        private ArrayList<WallpaperItem.Data> dataArrayList;
        private LayoutInflater mLayoutInflater;

        WallpaperAdapter(ArrayList<WallpaperItem.Data> dataArrayList) {
            this.dataArrayList = dataArrayList;
            mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            imageView  = itemView.findViewById(R.id.imageView);
            try {
                Picasso.with(WallpaperActivity.this)
                        .load(Utils.IMAGE_PATH  + "category_list/logo/" +
                                dataArrayList.get(position).id + "/"
                                + dataArrayList.get(position).photo)
                        .error(R.drawable.img_error)
                        .placeholder(R.drawable.img_loading_main)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // instantiateItem must add the view to the container itself; the view is also the key
            // object checked by isViewFromObject.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of pager_item to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
