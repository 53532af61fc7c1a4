/*
 * Shows one image, passed as a URI string in the intent, in a single-page ViewPager of zoomable
 * PhotoViews. On start it binds to the external speech service unless SpeakManager already holds
 * one, and speaks a usage tip once a service is available. A long press of Enter or D-pad center,
 * or a long click on the photo, opens an options menu. The menu saves the image to Downloads as a
 * background task, or sends the URI to components in another package for OCR, description or
 * detailed recognition. Tapping the photo closes the activity.
 */
package com.elvator.phonepackage.mms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.common.AppHelper;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.keys.KeyLongPressDetector;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.editor.ListNavDialog;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phonepackage.camara.util.DisplayHelper;
import com.elvator.phonepackage.kc.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Listens to page changes only to play a switch sound when a page is selected.
 */
public class ImageViewActivity extends Activity implements ViewPager.OnPageChangeListener {
    private PhotoPagerAdapter pageAdapter;
    private HackyViewPager photoPager;
    private Uri imageUri;
    private String mimeType;

    private ISpeakService speakService = null;
    /**
     * Hands each connect or disconnect to the SpeakManager singleton, passing null on disconnect,
     * and speaks the tip as soon as the service connects.
     */
    private ServiceConnection speakConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            speakService = ISpeakService.Stub.asInterface(service);
            SpeakManager.getInstance().onServiceConnected(speakService, ImageViewActivity.this, speakConnection);
            SpeakManager.getInstance().speak(getTipsText());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            speakService = null;
            SpeakManager.getInstance().onServiceConnected(speakService, ImageViewActivity.this, speakConnection);
        }
    };

    private String getTipsText() {
        return getString(R.string.string_image_activity_tips);
    }

    /**
     * The extras "uri" and "mineType" are read back under these exact keys in onCreate; uri must
     * be non-null because it is converted to a string here.
     */
    public static void start(Activity parent, Uri uri, String mineType)
    {
        Intent in = new Intent(parent, ImageViewActivity.class);
        in.putExtra("uri", uri.toString());
        in.putExtra("mineType", mineType);
        parent.startActivity(in);
    }
    
    private void showOptionsMenu() {
        ListNavDialog.show(this, getString(R.string.mms_image_opt_menu), new ListNavDialog.NavState() {

            @Override
            public String getTitle() {
                return getString(R.string.mms_image_opt_menu_s);
            }

            @Override
            public void populate(List<CommonListItem> items) {
                items.add(new ActionListItem(R.string.mms_part_save_to_downloads, getString(R.string.mms_part_save_to_downloads)));
                items.add(new ActionListItem(R.string.mms_part_ocr, getString(R.string.mms_part_ocr)));
                items.add(new ActionListItem(R.string.mms_part_imagedesc, getString(R.string.mms_part_imagedesc)));
                items.add(new ActionListItem(R.string.mms_part_imagegpt, getString(R.string.mms_part_imagegpt)));
            }

            @Override
            public void onListItemClick(ListNavDialog dialog, ActionListItem item) {
                switch (item.itemId) {
                    case R.string.mms_part_save_to_downloads: {
                        dialog.dismiss();
                        // The saved path is kept in a field of the callback so that
                        // shouldShowSuccess, which runs after runTask, can announce it.
                        TaskProgressDialog.showTask(ImageViewActivity.this, null, getString(R.string.save), new TaskCallback() {
                            
                            private String savedPath = null;

                            @Override
                            public Integer runTask(TaskProgressDialog dialog) {
                                DownloadSaver saver = new DownloadSaver();
                                savedPath = saver.saveToDownloads(ImageViewActivity.this, imageUri, null, mimeType);
                                // 200 marks success and -1 marks a failed save, which happens when
                                // DownloadSaver returns no path.
                                return savedPath == null ? -1 : 200;
                            }

                            @Override
                            public boolean shouldShowSuccess() {
                                // The same message is both spoken, when speech is enabled, and
                                // shown as a toast.
                                AppHelper.speakIfEnabled(getString(R.string.saved_to_downloads, savedPath));
                                Toast.makeText(ImageViewActivity.this, getString(R.string.saved_to_downloads, savedPath), Toast.LENGTH_SHORT).show();
                                return true;
                            }

                            @Override
                            public boolean shouldShowError(int status) {
                                // Returning false here means a failed save produces no error
                                // display from this callback.
                                return false;
                            }

                            @Override
                            public void onCancelled() {
                                // ignore
                            }
                        });
                        break;
                    }
                    case R.string.mms_part_ocr: {
                        Intent intent = new Intent();
                        // Sends the image URI as intent data to an explicitly named service in
                        // another package; the "ExtraCommand" value selects what that service does
                        // with it.
                        intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp");
                        intent.putExtra("ExtraCommand", "imageUriOcr");
                        intent.setData(imageUri);
                        startService(intent);
                        break;
                    }
                    case R.string.mms_part_imagedesc: {
                        Intent intent = new Intent();
                        intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp");
                        intent.putExtra("ExtraCommand", "imageUriDesc");
                        intent.setData(imageUri);
                        startService(intent);
                        break;
                    }
                    case R.string.mms_part_imagegpt: {
                        Intent intent = new Intent();
                        // Opens an activity from the other package with the image URI as data,
                        // instead of sending a service command.
                        intent.setClassName("com.elvator.phoneapp.kc", "com.elvator.settings.subsettings.ImageDetailRecognitionActivity");
                        intent.setData(imageUri);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }, null);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_LINE_SWITCH);
    }

    /**
     * Receives every key down and up event from dispatchKeyEvent and reports long presses to the
     * callback set in onCreate.
     */
    private KeyLongPressDetector keyHandler = new KeyLongPressDetector();

    @Override
    public boolean dispatchKeyEvent(KeyEvent ke)
    {
        int keyCode = ke.getKeyCode();
        if (ke.getAction() == KeyEvent.ACTION_DOWN) {
            keyHandler.onKeyDown(keyCode, ke);
        } else if (ke.getAction() == KeyEvent.ACTION_UP) {
            keyHandler.onKeyUp(keyCode, ke);
        }
        // The detector only watches events; each one still goes on to normal handling.
        return super.dispatchKeyEvent(ke);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds only when SpeakManager has no service yet; in that case the tip is spoken from
        // onServiceConnected, otherwise it is spoken here at once.
        if (SpeakManager.getInstance().getService() == null) {
            Intent speakServiceIntent = new Intent();
            speakServiceIntent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
            speakServiceIntent.setPackage("com.elvator.phoneapp.kc");
            bindService(speakServiceIntent, speakConnection, Context.BIND_AUTO_CREATE);
        } else {
            SpeakManager.getInstance().speak(getTipsText());
        }

        setContentView(R.layout.dialog_photo2);

        // Expects the extras written by start.
        imageUri = Uri.parse(getIntent().getStringExtra("uri"));
        mimeType = getIntent().getStringExtra("mineType");

        // The pager is given a single-item list, so only one page exists.
        ArrayList<Uri> list = new ArrayList<Uri>();
        list.add(imageUri);

        photoPager = (HackyViewPager)findViewById(R.id.iv_photo);
        pageAdapter = new PhotoPagerAdapter(this, list);
        photoPager.setAdapter(pageAdapter);
        photoPager.setCurrentItem(0);
        photoPager.setOnPageChangeListener(this);

        keyHandler.setCallback(new KeyLongPressDetector.Callback() {
            @Override
            public boolean onKeyShortPress(int keyCode) {
                return false;
            }
            
            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // Only Enter and D-pad center long presses open the menu; other keys are ignored.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    showOptionsMenu();
                }
                return false;
            }
        });
    }

    /**
     * Creates one PhotoView per URI, sized to the screen width, and routes its tap, zoom and
     * long-click events back to the activity.
     */
    public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnMatrixChangedListener, android.view.View.OnLongClickListener {
        private List<Uri>uris;
        private Point screenSize;

        public PhotoPagerAdapter(Context context, List<Uri>uris) {
           super();
           this.uris = uris;
           // The screen size caps the decoded width and serves as the reference for the
           // centered-image check in onMatrixChanged.
           screenSize = DisplayHelper.getScreenSize(context);
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            try {
                photoView.setAllowParentInterceptOnEdge(false);
                Uri imgUri = uris.get(position);
                // A first pass reads only the image bounds, without decoding pixels, to work out
                // the target size; the stream is closed and the loader opens the URI again.
                InputStream is = getContentResolver().openInputStream(imgUri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                is.close();
                // Width is capped at the screen width and height scaled by the same ratio:
                // 3000x2000 on a 1080-wide screen gives ratio 2.78, so 1080x720; 800x600 stays
                // 800x600.
                int w = opts.outWidth>0&&opts.outWidth<=screenSize.x?opts.outWidth:screenSize.x;
                double ratio = ((double)opts.outWidth)/w;
                int h = (int)(opts.outHeight/ratio);

                ImageRequest bitmap = ImageLoader.with(container.getContext()).load(imgUri);
                bitmap.resize(w, h);
                bitmap.centerInside();
                bitmap.into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                photoView.setOnPhotoTapListener(this);
                photoView.setOnMatrixChangeListener(this);
                photoView.setOnLongClickListener(this);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return photoView;
        }
        @Override
        public void onMatrixChanged(RectF rect) {
            // Passes true to the pager only when the displayed image rect is horizontally centered
            // on the screen, with left and right adding up to the screen width, e.g. 0 and 1080 or
            // -200 and 1280.
            photoPager.setTouchIntercept(rect.left + rect.right == screenSize.x);
        }
        @Override
        public void onPhotoTap(View arg0, float arg1, float arg2) {
            ImageViewActivity.this.finish();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public boolean onLongClick(View v) {
            showOptionsMenu();
            // Returning true consumes the long click once the menu is shown.
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while a connected service is held; if SpeakManager's service was reused, no
        // bind was made here.
        if (speakService != null) {
            unbindService(speakConnection);
        }
        super.onDestroy();
    }
}
