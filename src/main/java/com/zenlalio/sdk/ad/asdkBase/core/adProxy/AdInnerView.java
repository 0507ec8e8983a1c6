/*
 * Shows one ad creative in the parent of this transparent FrameLayout: either a full-size image or
 * GIF, or a row of icon, title, subtitle and action icon built by the inner MixView. renderAdView
 * runs first; it stores the ad, fetches its bytes inline and reports whether enough arrived.
 * showView then adds the matching child to the parent behind this view, fills it and sets
 * visibility. drawtext and drawAdLogo paint labels and the logo on a canvas, which onDraw hands to
 * the registered listener. Sizes follow the width w through getSize.
 */
package com.zenlalio.sdk.ad.asdkBase.core.adProxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.sdk.ad.asdkBase.common.AbsHjAd;
import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.gif_view.GifView;
import com.zenlalio.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zenlalio.sdk.ad.asdkBase.common.listeners.AdInnerViewOnDrawListener;
import com.zenlalio.sdk.ad.asdkBase.common.utils.DrawableUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjSystemUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.SDKInfo;
import com.zenlalio.sdk.ad.asdkBase.core.imageloader.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdInnerView extends FrameLayout implements AdInnerViewInterface {

    /**
     * 获取配置文件中定义的关闭图标
     */
    public static String CLO_SIGN = "×";
    /**
     * 获取配置文件中定义的关闭文字
     */
    public static String CLO_TEXT = "跳过";
    /**
     * 获取配置文件中定义的广告文字
     */
    public static String AD_TEXT = "广告";

    /**
     * Version string that drawAdLogo compares to pick its logo scaling.
     */
    private static String BASE_SDK_VR;
    static {
        BASE_SDK_VR = HjUIUtils.getSDKbaseVer();
        try {
            // The properties read under SDKInfo.TAG override the close sign, skip text and ad
            // label only above API 8. Missing keys, a null result or any exception keep the
            // defaults above.
            if (HjSystemUtils.getSDK_INT() > Build.VERSION_CODES.FROYO) {
                Properties p = HjAdFileUtils.getProperties(SDKInfo.TAG);
                if (p != null) {
                    CLO_SIGN = p.getProperty("cloSign", CLO_SIGN);
                    CLO_TEXT = p.getProperty("cloText", CLO_TEXT);
                    AD_TEXT = p.getProperty("adText", AD_TEXT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Paint mPaint;
    private GifView imageView;

    /**
     * Ad size in pixels: w drives every getSize result, and h is the display height given to the
     * GIF decoder.
     */
    private int w, h; // ad视图宽高
    private MixView mixView;
    private Bitmap logo;
    private AdInnerViewOnDrawListener onDrawListener;

    private AbsHjAd.Ad adInfo;

    @Override
    public void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public AdInnerView(Context context, int screenW) {
        // The height defaults to 16% of the width, truncated, so a width of 1080 gives 172.
        this(context, screenW, (int) (screenW * 0.16));

    }


    public AdInnerView(Context context, int screenW, int screenH) {
        super(context);
        this.w = screenW;
        this.h = screenH;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // An alpha of 00 makes the background fully transparent, so the creative added to the
        // parent behind this view shows through.
        setBackgroundColor(Color.parseColor("#00ff0000"));
    }

    /**
     * 渲染数据 执行 网络，图片下载
     */
    @Override
    public boolean renderAdView(final AbsHjAd.Ad adInfo) {
        // Fills adInfo with fetched bytes and reports whether enough arrived to show. An image needs
        // non-empty image bytes. A mix needs icon bytes and a title, with the action icon
        // optional. Any other type gives false. Fetches run inline, so the call lasts as long as
        // they do.
        this.adInfo = adInfo;
        String imgurl;
        boolean res = false;
        long curTime;
        switch (adInfo.creative_type) {
            case AbsHjAd.Ad.CRE_TYPE_IMAGE: // 图片
                imgurl = adInfo.imgurl;
                curTime = System.currentTimeMillis();
                HjAdLogUtils.i("start call ImageLoader.getByteArray() ");
                adInfo.img = ImageLoader.getByteArray(imgurl);
                HjAdLogUtils.i("end call ImageLoader.getByteArray() cast " + (System.currentTimeMillis() - curTime));
                res = (adInfo.img != null && adInfo.img.length > 0);
                break;
            case AbsHjAd.Ad.CRE_TYPE_MIX: // 图文
                InputStream is = null;
                AbsHjAd.Ad.Mix mix = adInfo.mix;
                try {
                    mix.icon = ImageLoader.getByteArray(mix.imgurl);
                    if (TextUtils.isEmpty(mix.acimgurl)) {
                        is = getContext().getAssets().open(String.format("yulong_ad/ac_%s.png", adInfo.interaction_type));
                        if (is != null) {
                            mix.acicon = HjAdFileUtils.getByteFromStream(is);
                        }
                    } else {
                        mix.acicon = ImageLoader.getByteArray(mix.acimgurl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    HjAdFileUtils.close(is);
                }

                res = (mix.icon != null && mix.icon.length > 0 && !TextUtils.isEmpty(mix.title));
                break;

            default:
                break;
        }
        return res;
    }


    /**
     * 显示数据
     */
    @Override
    public boolean showView() {
        boolean isShow = false;
        // This cast needs the view attached to a ViewGroup, and adInfo must have been set by
        // renderAdView; otherwise the following lines throw.
        ViewGroup parent = (ViewGroup) getParent();
        int creative_type = adInfo.creative_type;
        byte[] imagByte;
        switch (creative_type) {
            case AbsHjAd.Ad.CRE_TYPE_IMAGE:
                if (imageView == null) {
                    imageView = new GifView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The child is inserted into the parent at index 0, so it draws first and this
                    // view, later in that parent, paints over it. It is created once and reused
                    // for later ads.
                    parent.addView(imageView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                imagByte = adInfo.img;

                // A decoded bitmap is shown as is; when adapterData returns null, the bytes go to
                // the GifView as GIF data sized w by h.
                Bitmap bitmap = ImageLoader.adapterData(imageView, imagByte);

                if (bitmap == null) {
                    imageView.setGifImageType(GifView.GifImageType.COVER);
                    imageView.setShowDimension(w, h);
                    imageView.setGifImage(imagByte);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                // The bytes are dropped after display, so renderAdView must fill them again before
                // this ad is shown again.
                adInfo.img = null;
                isShow = imagByte != null;

                break;
            case AbsHjAd.Ad.CRE_TYPE_MIX:
                if (mixView == null) {
                    mixView = new MixView(getContext());
                    parent.addView(mixView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                isShow = mixView.showMix(adInfo.mix);
                break;

            default:
                // An unknown creative type returns false without changing any visibility.
                return isShow;

        }

        // Both children may exist from earlier ads of the other type, so the unused one is hidden,
        // not removed.
        if (imageView != null) {
            imageView.setVisibility((creative_type == AbsHjAd.Ad.CRE_TYPE_IMAGE ? View.VISIBLE : View.INVISIBLE));
        }
        if (mixView != null) {
            mixView.setVisibility((creative_type == AbsHjAd.Ad.CRE_TYPE_MIX ? View.VISIBLE : View.INVISIBLE));
        }
        parent.setVisibility(View.VISIBLE);
        return isShow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * @param text       展示的文字
     * @param textSize   文字大小
     * @param margin     关闭按钮边框距离屏幕边缘的距离
     * @param padding    文字与边框之间的距离
     * @param canvas
     * @param isCloseBtn true : 判断文字是不是关闭标志， 目前 判断是x的为关闭标志
     * @param grave      关闭按钮位置 , 例如 ： 右上 Gravity.TOP | Gravity.RIGHT   ，
     *                   右下：Gravity.BOTTOM | Gravity.RIGHT  ，
     *                   或者 Gravity.RIGHT 只会对左右生效，上下会取默认值
     * @return 文字区域范围
     */
    @Override
    public RectF drawtext(Canvas canvas, String text, int textSize, int margin, int padding, int grave, boolean isCloseBtn) {
        RectF box = new RectF();
        Rect bound = new Rect();

        mPaint.setTextSize(textSize);
        mPaint.getTextBounds(text, 0, text.length(), bound);

        // The low nibble holds the horizontal gravity and the next nibble the vertical one. Only
        // LEFT, RIGHT, TOP and BOTTOM place edges; any other value leaves those edges at 0. The
        // box is the text bounds plus padding on each side. With margin 20, padding 10 and text
        // bounds 40 by 30, RIGHT|TOP on a 1080-wide view gives left 1000, top 20, right 1060,
        // bottom 70.
        int x = grave & 0xf;
        if (x == Gravity.LEFT) {
            box.left = margin;
            box.right = box.left + bound.width() + 2 * padding;
        } else if (x == Gravity.RIGHT) {
            box.right = getMeasuredWidth() - margin;
            box.left = box.right - bound.width() - 2 * padding;
        }
        int y = grave & 0xf0;
        if (y == Gravity.TOP) {
            box.top = margin;
            box.bottom = box.top + bound.height() + 2 * padding;
        } else if (y == Gravity.BOTTOM) {
            box.bottom = getHeight() - margin;
            box.top = box.bottom - bound.height() - 2 * padding;
        }

        // A close button whose text is not the close sign, such as the skip text, gets a
        // translucent dark rounded background with a corner radius of half the text size. Other
        // labels, and the sign itself, get a grey-shadowed dark stroke around the glyphs. Either
        // way, the text is then filled in translucent white on the same baseline.
        if (isCloseBtn && !CLO_SIGN.equals(text)) {
            mPaint.setColor(Color.parseColor("#66000000"));
            canvas.drawRoundRect(box, textSize * 0.5f, textSize * 0.5f, mPaint);
        } else {
            mPaint.setShadowLayer(25, 0, 0, Color.GRAY);
            mPaint.setColor(Color.parseColor("#66000000"));
            mPaint.setStrokeWidth(4);
            mPaint.setStyle(Paint.Style.STROKE);

            canvas.drawText(text, box.left + padding, box.bottom - padding - 2, mPaint);

        }
        mPaint.setColor(Color.parseColor("#aaffffff"));
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, box.left + padding, box.bottom - padding - 2, mPaint);


        // 获取关闭区域相对于adView的范围 ，返回给广告引擎
        return DrawableUtils.getArea(this, box, getSize(0.35));

    }

    /**
     * @param canvas
     * @param scale  宽高缩放比例
     */
    @Override
    public void drawAdLogo(Canvas canvas, float scale) {
        HjAdLogUtils.i("getLogo   adInfo == null : " + (adInfo == null));
        // While logo_switch is 1, the logo is reloaded on every call: the bundled trade_logo.png
        // when lg is 0 or lgsrc is empty, and otherwise a bitmap from ImageLoader. With the switch
        // off, a logo kept in the field from an earlier call is still drawn.
        if (adInfo != null && adInfo.logo_switch == 1) {
            HjAdLogUtils.i("getLogo   显示logo");
            if (adInfo.lg == 0 || TextUtils.isEmpty(adInfo.lgsrc)) {
                HjAdLogUtils.i("显示本地logo");

                try (InputStream is = getContext().getAssets().open("yulong_ad/trade_logo.png")) {
                    logo = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                HjAdLogUtils.i("加载指定logo   url  :  " + adInfo.lgsrc);

                logo = ImageLoader.getBitmap(adInfo.lgsrc);
            }

        }
        Bitmap dstbmp = logo;
        if (dstbmp != null) {


            //创建操作图片用的矩阵对象
            Matrix matrix = new Matrix();
            //执行缩小的动作
            if (BASE_SDK_VR.compareTo("1.3.3") > 0) {
                // The version test compares strings character by character; "1.4.8" passes because
                // '4' is greater than '3'. In that case scale is multiplied by HjConfig.DPI / 1.5,
                // so DPI 3 with scale 1 gives a factor of 2.
                matrix.postScale(scale*HjConfig.DPI/1.5f, scale*HjConfig.DPI/1.5f);
            } else {
                matrix.postScale(scale, scale);
            }

            //得到新的图片
            dstbmp = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);

            // The scaled copy is drawn flush with the bottom-right corner of this view.
            canvas.drawBitmap(dstbmp, getWidth() - dstbmp.getWidth(), getHeight() - dstbmp.getHeight(), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        HjAdLogUtils.i("------------onDraw-----------");
        super.onDraw(canvas);
        // Without a listener, nothing is painted over the transparent background.
        if (onDrawListener != null) {
            onDrawListener.onAdDraw(canvas);
        }

    }


    @Override
    public View getView() {
        return this;
    }


    private int getSize(double ratio) {
        // With w 1080, getSize(0.74) is 1080 × 0.14 × 0.74 = 111.888, truncated to 111;
        // getSize(0.35), passed by drawtext, is 52.
        return (int) (w * 0.14 * ratio);
    }


    /**
     * mix广告效果为  icon   title   subTitle ,使用RelativeLayout 布局实现
     */
    public class MixView extends RelativeLayout {


        public MixView(Context context) {
            super(context);
            init();
        }

        /**
         * These fixed ids tie the RelativeLayout rules to the children and let showMix and onDraw
         * find them with findViewById, so they must stay distinct within MixView.
         */
        private static final int ICON_ID = 16;
        private static final int AC_ICON_ID = 17;
        private static final int TITLE_ID = 18;
        private static final int SUB_TITLE_ID = 19;

        private void init() {
            // The grey is only a default until showMix applies the ad's bg_color.
            setBackgroundColor(Color.parseColor("#333333"));
            initIcon();
            initAcIcon();
            this.initTitle();
            this.initSubTitle();
        }

        private void initIcon() {

            GifView icon = new GifView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_XY);

            icon.setId(ICON_ID);
            RelativeLayout.LayoutParams rl_Params = new
                    LayoutParams(getSize(0.74), getSize(0.74));
            // At w 1080 the icon is a 111 px square with a 30 px left margin, centred vertically.
            rl_Params.leftMargin = getSize(0.2);
            rl_Params.addRule(CENTER_VERTICAL);
            icon.setLayoutParams(rl_Params);

            addView(icon, rl_Params);
        }

        private void initAcIcon() {

            GifView ac_icon = new GifView(getContext());
            ac_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            ac_icon.setId(AC_ICON_ID);
            RelativeLayout.LayoutParams rl_Params = new
                    LayoutParams(getSize(0.54), getSize(0.44));
            rl_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_Params.addRule(CENTER_VERTICAL);
            // At w 1080 the action icon is 81 by 66 px, pinned right with an 81 px margin.
            rl_Params.rightMargin = getSize(0.54);
            ac_icon.setLayoutParams(rl_Params);
            addView(ac_icon, rl_Params);
        }

        private void initTitle() {

            TextView title = new TextView(getContext());
            title.setIncludeFontPadding(false);
            title.setId(TITLE_ID);
            title.setSingleLine(); // 单行显示

            title.setTextColor(Color.parseColor("#ffffff"));
            // The size is in raw pixels (36 px at w 1080), so it follows the ad width, not the
            // user's font scale.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.24));

            RelativeLayout.LayoutParams rl_Params = new
                    LayoutParams(LayoutParams.WRAP_CONTENT, getSize(0.28));
            // The title sits between the two icons, its top aligned with the icon's, and the
            // subtitle below takes the same horizontal bounds.
            rl_Params.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
            rl_Params.addRule(RelativeLayout.ALIGN_TOP, ICON_ID);

            rl_Params.addRule(RelativeLayout.LEFT_OF, AC_ICON_ID);
            rl_Params.leftMargin = getSize(0.18);
            rl_Params.rightMargin = getSize(0.4);

            title.setLayoutParams(rl_Params);
            addView(title, rl_Params);
        }

        private void initSubTitle() {
            TextView subtitle = new TextView(getContext());
            subtitle.setIncludeFontPadding(false);
            subtitle.setId(SUB_TITLE_ID);
            subtitle.setGravity(Gravity.CENTER_VERTICAL);
            subtitle.setMaxLines(2);  // 2行文字显示

            subtitle.setText("副标题");
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.16));
            subtitle.setTextColor(Color.parseColor("#80ffffff")); // 50%透明
            // This later call wins, so the subtitle starts white; showMix replaces both the
            // placeholder text and this color.
            subtitle.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams rl_Params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    getSize(0.4));
            rl_Params.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
            rl_Params.addRule(RelativeLayout.LEFT_OF, AC_ICON_ID);
            rl_Params.addRule(RelativeLayout.BELOW, TITLE_ID);
            rl_Params.topMargin = getSize(0.1);
            rl_Params.leftMargin = getSize(0.18);
            rl_Params.rightMargin = getSize(0.4);

            subtitle.setLayoutParams(rl_Params);
            addView(subtitle, rl_Params);
        }


        /**
         * 显示图文样式
         */
        public boolean showMix(AbsHjAd.Ad.Mix mix) {
            boolean res = true;
            try {
                // Any exception in this block sets the result to false; changes made before it
                // stay applied.
                TextView tv_title = findViewById(TITLE_ID);
                TextView tv_sub_title = findViewById(SUB_TITLE_ID);
                tv_title.setText(mix.title);
                tv_sub_title.setText(mix.sub_title);

                // 服务器会给定色值，解析
                try {
                    // Colors arrive as hex with no leading #. The subtitle prefixes alpha 80 (half
                    // opacity), which parses only for a six-digit value: ffffff gives #80ffffff. A
                    // parse failure skips the remaining color lines, the background included, and
                    // is only logged.
                    tv_title.setTextColor(Color.parseColor("#" + mix.text_color));
                    tv_sub_title.setTextColor(Color.parseColor("#80" + mix.text_color));
                    this.setBackgroundColor(Color.parseColor("#" + mix.bg_color));
                } catch (Exception e) {
                    HjAdLogUtils.w("服务器给的图文中，颜色字段格式不对");
                }

                // A static image becomes a bitmap with corners rounded by getSize(0.08); when
                // adapterData returns null, the bytes play as a GIF in the icon's square. The
                // bytes are then dropped, so renderAdView must refill them before another showMix.
                if (mix.icon != null && mix.icon.length != 0) {
                    GifView iv_icon = findViewById(ICON_ID);
                    Bitmap icon = ImageLoader.adapterData(iv_icon, mix.icon);
                    if (icon != null) {
                        icon = DrawableUtils.getRoundedCornerBitmap(icon, getSize(0.08)); // 圆角处理
                        iv_icon.setImageBitmap(icon);
                    } else {
                        iv_icon.setGifImageType(GifView.GifImageType.COVER);
                        iv_icon.setShowDimension(getSize(0.74), getSize(0.74));
                        iv_icon.showCover();
                        iv_icon.setGifImage(mix.icon);
                        iv_icon.showAnimation();
                    }
                    mix.icon = null;
                }

                // The action icon gets the same handling with a smaller radius; an absent or empty
                // acicon leaves the earlier image in place.
                if (mix.acicon != null && mix.acicon.length != 0) {
                    GifView iv_ac_icon = findViewById(AC_ICON_ID);
                    Bitmap acicon = ImageLoader.adapterData(iv_ac_icon, mix.acicon);
                    if (acicon != null) {
                        acicon = DrawableUtils.getRoundedCornerBitmap(acicon, getSize(0.04));
                        iv_ac_icon.setImageBitmap(acicon);
                    } else {
                        iv_ac_icon.setGifImageType(GifView.GifImageType.COVER);
                        iv_ac_icon.setShowDimension(getSize(0.54), getSize(0.44));
                        iv_ac_icon.setGifImage(mix.acicon);
                    }
                    mix.acicon = null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Each redraw of the row also invalidates both text views.
            findViewById(TITLE_ID).invalidate();
            findViewById(SUB_TITLE_ID).invalidate();
        }
    }


}
