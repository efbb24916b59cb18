/*
 * Shares a finished animation with another app or opens it in a viewer, choosing the intent type,
 * target package and file from the SourceType. GIF-friendly targets get the GIF file when one
 * exists and are launched at once, and the MP4 is then handed to the media scanner. Instagram and
 * the catch-all case instead wait for scanAndShare to learn the scanned content Uri before
 * launching. getTargetAnimationType tells callers which format each destination wants.
 */
package com.drarevio.emotar.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drarevio.emotar.R;

import hugo.weaving.DebugLog;

import java.io.File;

import timber.log.Timber;

public class Intents {

    /**
     * Share destinations; getIntValue and toString expose the number passed to the constructor.
     */
    public static enum SourceType {
        FACEBOOK(0),
        GOOGLEPLUS(1),
        OMLET(2),
        INSTAGRAM(3),
        WECHAT(4),
        QQ(5),
        GALLERY(6),
        OTHERS(7);

        private final int value;
        private SourceType(int value) {
            this.value = value;
        }

        public int getIntValue() {
            return value;
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }

        /**
         * GOOGLEPLUS, OMLET and QQ want a GIF; FACEBOOK, INSTAGRAM, WECHAT and OTHERS want MP4,
         * and GALLERY falls to the default branch, which is also MP4.
         */
        public Animations.AnimationType getTargetAnimationType() {
            Animations.AnimationType result = null;
            switch (this) {
                case FACEBOOK:
                    result = Animations.AnimationType.MP4;
                    break;
                case GOOGLEPLUS:
                    result = Animations.AnimationType.GIF;
                    break;
                case OMLET:
                    result = Animations.AnimationType.GIF;
                    break;
                case INSTAGRAM:
                    result = Animations.AnimationType.MP4;
                    break;
                case WECHAT:
                    result = Animations.AnimationType.MP4;
                    break;
                case QQ:
                    result = Animations.AnimationType.GIF;
                    break;
                case OTHERS:
                    result = Animations.AnimationType.MP4;
                    break;
                default:
                    result = Animations.AnimationType.MP4;
                    break;
            }

            return result;
        }
    }

    private Intents() { }

    /**
     * target[0] is the mp4 file, target[1] the optional gif file.
     */
    public static void share(Activity activity, File[] target, String subject, String text, SourceType sourceType) {

        if (activity != null && target != null) {
            final Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

            // Subject and text extras are set before the switch for every case, including GALLERY,
            // which reuses the same intent for viewing.
            switch (sourceType) {
                case FACEBOOK:
                    break;
                case GOOGLEPLUS:
                    if (Applications.isGooglePlusInstalled(activity.getPackageManager())) {
                        sharingIntent.setType("image/gif");
                        sharingIntent.setPackage("com.google.android.apps.plus");

                        Uri uri;
                        // Without a GIF the MP4 file is sent instead, still labeled image/gif.
                        if (null == target[1]) {
                            uri = Uri.fromFile(target[0]);
                        } else {
                            uri = Uri.fromFile(target[1]);
                        }
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(sharingIntent);

                        // The MP4 is scanned after sharing only so the media store learns about
                        // it; the scan result is ignored.
                        emptyScan(activity, target[0], new String[] { "video/mp4"});
                    }
                    break;
                case OMLET:
                    if (Applications.isOmletInstalled(activity.getPackageManager())) {
                        sharingIntent.setType("image/gif");
                        sharingIntent.setPackage("mobisocial.omlet");
                        sharingIntent.putExtra("mobisocial.intent.extra.EMOTE", true);

                        Uri uri;
                        if (null == target[1]) {
                            uri = Uri.fromFile(target[0]);
                        } else {
                            uri = Uri.fromFile(target[1]);
                        }

                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(sharingIntent);
                        emptyScan(activity, target[0], new String[] { "video/mp4"});
                    }
                    break;
                case INSTAGRAM:
                    if (Applications.isInstagramInstalled(activity.getPackageManager())) {
                        sharingIntent.setType("video/mp4");
                        sharingIntent.setPackage("com.instagram.android");

                        String[] mimeTypes = new String[] {"video/mp4"};
                        // Instagram gets the scanner's content Uri rather than a file Uri, so it
                        // is launched from the scan callback.
                        scanAndShare(activity, target[0], mimeTypes, sharingIntent, SourceType.INSTAGRAM);
                    }
                    break;
                case WECHAT:
                    if (Applications.isWeChatInstalled(activity.getPackageManager())) {
                        sharingIntent.setType("video/mp4");
                        sharingIntent.setPackage("com.tencent.mm");
                        // WeChat receives the MP4 file Uri directly and is launched before any
                        // scan finishes.
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(target[0]));
                        activity.startActivity(sharingIntent);

                        emptyScan(activity, target[0], new String[] { "video/mp4"});
                    }
                    break;
                case QQ:
                    if (Applications.isQQInstalled(activity.getPackageManager())) {
                        sharingIntent.setType("image/gif");
                        sharingIntent.setPackage("com.tencent.mobileqq");

                        Uri uri;
                        if (null == target[1]) {
                            uri = Uri.fromFile(target[0]);
                        } else {
                            uri = Uri.fromFile(target[1]);
                        }
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        activity.startActivity(sharingIntent);
                        emptyScan(activity, target[0], new String[] { "video/mp4"});
                    }
                    break;
                case GALLERY:
                    // Gallery opens the MP4 in a viewer: the action switches from send to view,
                    // with the file as data.
                    sharingIntent.setAction(Intent.ACTION_VIEW);
                    sharingIntent.setDataAndType(Uri.fromFile(target[0]),"video/mp4");
                    activity.startActivity(sharingIntent);
                    emptyScan(activity, target[0], new String[] { "video/mp4"});
                    break;
                default:
                    // Any other source shares the MP4 through a chooser once scanning yields its
                    // content Uri.
                    sharingIntent.setType("video/mp4");
                    String[] mimeTypes = new String[] {"video/mp4"};
                    scanAndShare(activity, target[0], mimeTypes, sharingIntent, SourceType.OTHERS);
                    break;
            }
        } else {
            Timber.d("Failed to share with file: %s, subject: %s, caption: %s, type: %s", target,
                    subject, text, sourceType.toString());
        }
    }

    /**
     * Nothing happens unless all arguments are non-null. When the scan completes, the returned Uri
     * becomes the stream extra. Instagram, matched by its int value, is then started directly, and
     * every other source goes through a chooser titled by R.string.title_selection.
     */
    private static void scanAndShare(final Activity activity, final File target, final String[] mimeTypes, final Intent intent, final SourceType sourceType) {
        if (activity != null && target != null && mimeTypes != null && intent != null && sourceType != null) {
            MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, mimeTypes,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        @DebugLog
                        public void onScanCompleted(String path, Uri uri) {
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            if (sourceType.getIntValue() == SourceType.INSTAGRAM.getIntValue()) {
                                activity.startActivity(intent);
                            } else {
                                String title = activity.getString(R.string.title_selection);
                                activity.startActivity(Intent.createChooser(intent, title));
                            }
                        }
                    });
        }
    }

    /**
     * Registers the file with the media scanner and ignores the outcome; with any null argument it
     * does nothing.
     */
    public static void emptyScan(final Activity activity, final File target, final String[] mimeTypes) {
        if (activity != null && target != null && mimeTypes != null) {
            MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, mimeTypes,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }
    }
}
