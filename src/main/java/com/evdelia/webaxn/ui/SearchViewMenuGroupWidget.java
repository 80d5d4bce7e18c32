/*
 * Builds a searchable list widget: typed text filters a RecyclerView of items through
 * SearchListAdapter, and a tapped row comes back through onItemSelected. The constructor loads
 * items either from an inline URI-encoded JSON string or, for http/https sources, from a
 * background fetch that fills listItems later. It then inflates one of three layouts depending on
 * widgetType and itemStyle. Widget type 6 gets a Material TextInputLayout with styled stroke,
 * hint, icons and an optional empty-state view, while other types get a plain EditText with an
 * arrow drawable and a hint chosen by language. The constructor assigns only one of editText and
 * inputEditText, and every text setter branches on which one it assigned.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdelia.webaxn.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapCache;
import unnamed.LanguageStore;
import unnamed.ScreenConfig;
import unnamed.SettingsStore;
import unnamed.ViewUtils;
import unnamed.WidgetModel;
import unnamed.UrlUtils;

public class SearchViewMenuGroupWidget extends ColorUtils implements SearchListAdapter.Listener {
    /**
     * Fallback size in pixels, used by applyLayoutParams and updateSize whenever the given width
     * or height is not positive.
     */
    private static int defaultWidth = 240;
    private static int defaultHeight = 240;
    /**
     * Compared with itemStyle.getLayoutType() in the constructor to pick the layout resource.
     */
    private final int typeFirst = 1;
    private final int typeSecond = 2;
    /**
     * The adapter receives this exact list instance, so loadItems and onFetchComplete change its
     * contents in place and never reassign the field.
     */
    private ArrayList listItems = new ArrayList();
    private Context context;
    private RelativeLayout rootLayout;
    private WidgetModel widgetModel;
    private ScreenConfig screenConfig;
    private EditText editText;
    private TextInputLayout inputLayout;
    private TextInputEditText inputEditText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SearchListAdapter adapter;
    private Renderer renderer;
    private int selectedIndex = -1;
    /**
     * Last row reported by the adapter; while it is null, getSelectedValue returns an empty
     * string.
     */
    private ListItemData selectedItem = null;
    /**
     * Set only on the type 6 path when itemStyle supplies empty text; the text watcher reads it to
     * decide whether clearing the field shows the empty view again.
     */
    private boolean emptyViewShown = false;
    private TextView emptyView;
    /**
     * Becomes true only when configureInputLayout resolves the end icon name to a drawable; the
     * focus listener then toggles the end icon instead of the start icon.
     */
    private boolean endIconShown = false;
    /**
     * Hides the input layout's start or end icon while the field has focus and restores it when focus is lost.
     */
    private final View.OnFocusChangeListener focusListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // The inherited dispatcher is told about focus with the current model
                        // every time focus is gained.
                        dispatcher.onFocused(widgetModel);
                        if (!endIconShown) {
                            if (null != inputLayout && widgetModel.itemStyle != null && widgetModel.itemStyle.hideIconOnFocus()) {
                                inputLayout.setStartIconVisible(false);
                            }
                        } else {
                            if (widgetModel.itemStyle.hideIconOnFocus()) {
                                inputLayout.setEndIconVisible(false);
                            }
                        }

                        // Posting puts this work on the view's message queue, so it runs after the
                        // focus change has been dispatched rather than inside the callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Makes this widget's renderer the active instance on its host
                                // before any keyboard request.
                                renderer.getRenderingHost().setRenderingInstance(renderer);
                                if (widgetModel.autoShowKeyboard) {
                                    if (editText != null)
                                        AppUtils.showKeyboard(context, widgetModel, editText);
                                    else
                                        AppUtils.showKeyboard(context, widgetModel, inputEditText);
                                }
                            }
                        });

                    } else {
                        if (!endIconShown) {
                            if (null != inputLayout && widgetModel.itemStyle != null && widgetModel.itemStyle.hideIconOnFocus()) {
                                inputLayout.setStartIconVisible(true);
                            }
                        } else {
                            if (widgetModel.itemStyle.hideIconOnFocus()) {
                                inputLayout.setEndIconVisible(true);
                            }
                        }
                    }
                }
            };

    /**
     * Items are loaded before the adapter is built, which works because the adapter is handed
     * listItems itself; a fetch started here reaches the adapter later through onFetchComplete and
     * notifyDataSetChanged. The background scale is applied once, here.
     */
    public SearchViewMenuGroupWidget(Context context, WidgetModel widgetModel, ScreenConfig screenConfig, Renderer renderer) {
        super(context);
        this.context = context;
        this.screenConfig = screenConfig;
        this.widgetModel = widgetModel;
        this.renderer = renderer;
        if (widgetModel.backgroundInfo != null)
            widgetModel.backgroundInfo.applyScale(screenConfig.scale);
        boolean dataFromUrl = false;
        if (!TextUtils.isEmpty(widgetModel.itemsSource)) {
            if (widgetModel.itemsSource.startsWith("http://") || widgetModel.itemsSource.startsWith("https://")) {
                dataFromUrl = true;
                // doInBackground reads only the first argument, so one URL is passed.
                new FetchDataFromUrl().execute(widgetModel.itemsSource);
            } else {
                loadItems(this.widgetModel.itemsSource);
            }
        }

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Widget type 6 uses the Material input layout. Layout type 2 selects the second variant,
        // and any other value, or no item style, selects the first.
        if (this.widgetModel.widgetType == 6)
        {
            if (this.widgetModel.itemStyle != null)
            {
                if (widgetModel.itemStyle.getLayoutType() == typeFirst) {
                    this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_combo_box_member_search_view, null);
                } else if (widgetModel.itemStyle.getLayoutType() == typeSecond) {
                    this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_combo_box_member_search_view_second, null);

                } else {
                    this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_combo_box_member_search_view, null);
                }
            } else {
                this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_combo_box_member_search_view, null);
            }
        }
        else {
            this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.widget_simple_combo_box_member_search_view, null);

        }
        if (!TextUtils.isEmpty(widgetModel.contentDescription)) {
            this.rootLayout.setContentDescription(widgetModel.contentDescription);
        }
        if (widgetModel.accessibilityInfo != null) {
            ViewUtils.applyAccessibility(this.rootLayout, widgetModel.accessibilityInfo.getValue());
        }

        // Both branches below and the progress bar lookup use ids that each inflated layout has to
        // provide, since recyclerView and progressBar are used without null checks.
        this.recyclerView = this.rootLayout.findViewById(R.id.recyclerView);

        if (this.widgetModel.widgetType == 6) {


            inputLayout = this.rootLayout.findViewById(R.id.input_layout);
            inputEditText = this.rootLayout.findViewById(R.id.editText);
            configureInputLayout();
            emptyView = this.rootLayout.findViewById(R.id.empty_view);
            // With empty text configured the list starts hidden; the text watcher shows it again
            // on the first non-empty input.
            if (this.widgetModel.itemStyle != null && !TextUtils.isEmpty(this.widgetModel.itemStyle.getEmptyText())) {
                styleTextView(emptyView, this.widgetModel.itemStyle.getEmptyText(), this.widgetModel.itemStyle.getEmptyTextColor(), this.widgetModel.itemStyle.getEmptyTextSize(), this.widgetModel.itemStyle.getEmptyTypeface());
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyViewShown = true;
            }
            // The row divider is added only on the Material variant.
            DividerItemDecoration divider =
                    new DividerItemDecoration(recyclerView.getContext(),
                            DividerItemDecoration.VERTICAL);
            divider.setDrawable(this.context.getDrawable(R.drawable.divider));
            recyclerView.addItemDecoration(divider);
        } else
            editText = this.rootLayout.findViewById(R.id.editText);
        progressBar = this.rootLayout.findViewById(R.id.progressBar);
        // The spinner appears only for URL sources; onFetchComplete hides it whether the fetch
        // produced items or not.
        if (dataFromUrl) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // isRtl is inherited; passing this as the listener routes row taps to onItemSelected.
        adapter = new SearchListAdapter(this.context, this.widgetModel, listItems, this.isRtl, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(adapter);
        // Both variants share the focus listener and text watcher, but the touch listener goes on
        // the RecyclerView for the plain variant and on the edit field for the Material one.
        if (editText != null) {
            editText.setOnFocusChangeListener(focusListener);
            editText.addTextChangedListener(textWatcher);
            recyclerView.setOnTouchListener(touchListener);
            editText.setGravity(AppUtils.getGravity("L", "M", isRtl));
            // Only the plain variant sets a hint from LanguageStore; updateEndIcon and
            // setHintLanguage both use editText, so they stay in this branch.
            setHintLanguage(LanguageStore.getInstance(context).getSettings().getLanguage());
            updateEndIcon();

        } else {
            inputEditText.setOnFocusChangeListener(focusListener);
            inputEditText.addTextChangedListener(textWatcher);
            inputEditText.setOnTouchListener(touchListener);

        }
    }

    /**
     * Decodes the URI escaping, then expects an object whose "list" array Gson maps to
     * ListItemData, as in {"list":[...]}. A JSONException from malformed text or a missing "list"
     * is caught before listItems is touched, so earlier items are kept.
     */
    private void loadItems(String itemsStr) {
        if (!TextUtils.isEmpty(itemsStr)) {
            String decodedItems = Uri.decode(itemsStr);
            JSONObject jObject;
            try {
                jObject = new JSONObject(decodedItems);
                JSONArray list = jObject.getJSONArray("list");
                Gson gson = new Gson();
                List<ListItemData> items = gson
                        .fromJson(list.toString(),
                                new TypeToken<List<ListItemData>>() {

                                }.getType());
                // Clearing comes only after parsing has produced the new items.
                listItems.clear();
                listItems.addAll(items);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts from defaults: stroke from the custom color or the style text color, focus from the
     * settings accent color, error red, stroke width -1 meaning unset. Each itemStyle string
     * overrides its default only when Color.parseColor accepts it; a bad string is ignored and the
     * default stays.
     */
    private void configureInputLayout() {

        int strokeColor = widgetModel.hasCustomColor() ? widgetModel.getCustomColor() : widgetModel.style.getTextColor();
        int focusedColor = SettingsStore.getInstance(context).getAccentColor();
        int errorColor = Color.RED;
        int strokeWidth = -1;

        if (widgetModel.itemStyle != null) {
            if (!TextUtils.isEmpty(widgetModel.itemStyle.getStrokeColor())) {
                try {
                    strokeColor = Color.parseColor(widgetModel.itemStyle.getStrokeColor());
                } catch (IllegalArgumentException ignored) {
                    //do nothing
                }
            }


            if (!TextUtils.isEmpty(widgetModel.itemStyle.getHint()))
                inputLayout.setHint(widgetModel.itemStyle.getHint());
            if (!TextUtils.isEmpty(widgetModel.itemStyle.getFocusedColor())) {
                try {
                    focusedColor = Color.parseColor(widgetModel.itemStyle.getFocusedColor());
                } catch (IllegalArgumentException ignored) {
                    //do nothing
                }
            }

            if (!TextUtils.isEmpty(widgetModel.itemStyle.getErrorColor())) {
                try {
                    errorColor = Color.parseColor(widgetModel.itemStyle.getErrorColor());
                } catch (IllegalArgumentException ignored) {
                    //do nothing
                }
            }

            if (!TextUtils.isEmpty(widgetModel.itemStyle.getErrorTextColor()))
            {
                inputLayout.setErrorTextColor(AppUtils.toColorStateList(widgetModel.itemStyle.getErrorTextColor()));
            }

            // The local error icon is used only when no icon URL is given; the tint is set even
            // when the icon name does not resolve.
            if (TextUtils.isEmpty(widgetModel.itemStyle.getErrorIconUrl()) && !TextUtils.isEmpty(widgetModel.itemStyle.getErrorIcon())) {
                int resID = AppUtils.getDrawableId(context, widgetModel.itemStyle.getErrorIcon());
                if (resID > 0)
                    inputLayout.setErrorIconDrawable(resID);
                inputLayout.setErrorIconTintList(AppUtils.toColorStateList(widgetModel.itemStyle.getErrorIconTint()));
            }


            if (widgetModel.itemStyle.getStrokeWidth() != -1) {
                strokeWidth = widgetModel.itemStyle.getStrokeWidth();
            }


            if (widgetModel.itemStyle.getCornerRadii() != null)
                inputLayout.setBoxCornerRadii(widgetModel.itemStyle.getCornerRadii().getTopStart(), widgetModel.itemStyle.getCornerRadii().getTopEnd(), widgetModel.itemStyle.getCornerRadii().getBottomStart(), widgetModel.itemStyle.getCornerRadii().getBottomEnd());

            // A resolved end icon replaces the start icon; a name that resolves to 0 leaves both
            // icons as inflated and endIconShown false.
            if (!TextUtils.isEmpty(widgetModel.itemStyle.getEndIcon())) {
                int resID = AppUtils.getDrawableId(context, widgetModel.itemStyle.getEndIcon());
                if (resID > 0) {
                    inputLayout.setEndIconVisible(true);
                    inputLayout.setEndIconDrawable(resID);
                    inputLayout.setStartIconVisible(false);
                    endIconShown = true;
                }
            }


        }

        if (strokeWidth != -1) {
            // Widths of 2 or less keep the library's stroke widths. For width 3 at density 2.0 the
            // focused stroke is 6 px and the resting stroke (3-1)*2 = 4 px, so the border grows by
            // one unit on focus.
            if (strokeWidth > 2) {
                inputLayout.setBoxStrokeWidthFocused((int) (strokeWidth * widgetModel.density));
                inputLayout.setBoxStrokeWidth((int) ((strokeWidth - 1) * widgetModel.density));
            }
        }

        // One state list drives both the hint color and the box stroke, so they change together
        // when the field gains or loses focus.
        ColorStateList colorStateList =
                AppUtils.createColorStateList(android.R.attr.state_focused, focusedColor, Color.WHITE, strokeColor);
        inputLayout.setDefaultHintTextColor(colorStateList);
        inputLayout.setBoxStrokeColorStateList(colorStateList);
        inputLayout.setErrorEnabled(true);
        // The error stroke color is a single color for all states, taken from itemStyle or red.
        inputLayout.setBoxStrokeErrorColor(ColorStateList.valueOf(errorColor));

        if (widgetModel.itemStyle != null && !TextUtils.isEmpty(widgetModel.itemStyle.getBackgroundColors())) {
            // Only the first entry of a comma-separated list is used, so "#112233,#445566" gives
            // "#112233"; an unparsable entry leaves the box background as inflated.
            String[] bkgColor = widgetModel.itemStyle.getBackgroundColors().split(",");
            try {
                inputLayout.setBoxBackgroundColor(Color.parseColor(bkgColor[0]));

            } catch (IllegalArgumentException ignored) {
            }
        }

    }

    /**
     * A color of -1 and a size of 0 count as unset and fall back to the widget style; the typeface
     * is applied as given, and the view is made visible first.
     */
    private void styleTextView(TextView textView, String text, int color, float size, Typeface typeface) {

        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        if (color != -1) {
            textView.setTextColor(color);
        } else {
            textView.setTextColor(toColor(widgetModel.style.getTextColor()));
        }

        if (size != 0) {
            textView.setTextSize(size);
        } else {
            textView.setTextSize(widgetModel.style.getTextSize());
        }
        textView.setTypeface(typeface);
    }

    /**
     * Returns the label when itemStyle says values are not returned, otherwise the value,
     * including when there is no itemStyle at all.
     */
    public String getSelectedValue() {
        if (selectedItem != null) {


            if (widgetModel.itemStyle != null && !widgetModel.itemStyle.returnsValue()) {
                return selectedItem.getLabel();
            } else {
                return selectedItem.getValue();
            }


        }
        return "";
    }

    /**
     * Tries three sources in order: a drawable resource named by backgroundResName, then the given
     * bytes, then style data. Decoded bitmaps go into the shared BitmapCache, and any exception or
     * OutOfMemoryError is printed while the background stays as it was.
     */
    public void applyBackground(byte[] backgroundChunk) {
        int bkgResID = 0;
        if (!TextUtils.isEmpty(widgetModel.backgroundResName))
            bkgResID = context.getResources().getIdentifier(widgetModel.backgroundResName, "drawable", context.getPackageName());
        if (bkgResID > 0) {

            try {
                // The cache key is the resource name, so widgets naming the same resource share
                // one decoded bitmap.
                Bitmap bitmap = BitmapCache.getInstance(context).get(widgetModel.backgroundResName);
                if (bitmap == null) {
                    bitmap =
                            BitmapFactory.decodeResource(this.context.getResources(), bkgResID);
                    if (bitmap != null) {
                        BitmapCache.getInstance(context).put(widgetModel.backgroundResName, bitmap);
                    }

                }
                // Resources decoded as nine-patch carry a chunk and get a NinePatchDrawable; a
                // plain bitmap returns a null chunk, which isNinePatchChunk rejects, so it gets a
                // BitmapDrawable.
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    backgroundDrawable =
                            new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);

                } else {
                    backgroundDrawable = new BitmapDrawable(bitmap);
                }

                rootLayout.setBackgroundDrawable(backgroundDrawable);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (backgroundChunk != null) {
            try {
                // The key is backgroundKey rather than the bytes, so a bitmap already cached under
                // that key is used instead of decoding backgroundChunk.
                Bitmap bitmap = BitmapCache.getInstance(context).get(widgetModel.backgroundKey);
                if (bitmap == null) {
                    bitmap =
                            BitmapFactory.decodeByteArray(backgroundChunk, 0, backgroundChunk.length);
                    if (bitmap != null) {
                        BitmapCache.getInstance(context).put(widgetModel.backgroundKey, bitmap);
                    }
                }
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    this.backgroundDrawable =
                            new NinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    this.rootLayout.setBackgroundDrawable(backgroundDrawable);
                } else {
                    this.backgroundDrawable = new BitmapDrawable(bitmap);
                    this.rootLayout.setBackgroundDrawable(this.backgroundDrawable);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no resource and no bytes, backgroundInfo builds a drawable around the style
            // color; otherwise the plain color is used if the style has one.
            backgroundColor = toColor(widgetModel.style.getBackgroundColor());
            if (widgetModel.backgroundInfo != null) {
                this.backgroundDrawable =
                        AppUtils.createBackgroundDrawable(widgetModel.backgroundInfo,
                                backgroundColor);
                this.rootLayout.setBackgroundDrawable(this.backgroundDrawable);

            } else if (widgetModel.style.hasBackgroundColor()) {
                this.rootLayout.setBackgroundColor(this.backgroundColor);

            } else {
                // Keeps the inflated layout's own background and records it in backgroundDrawable.
                backgroundDrawable = rootLayout.getBackground();
            }
        }
    }

    /**
     * Colors pass through the inherited toColor before reaching whichever edit field exists;
     * setLetterSpacing and setTextSize below branch the same way.
     */
    public void setTextColor(int color) {
        if (null != editText)
            this.editText.setTextColor(toColor(color));
        else
            this.inputEditText.setTextColor(toColor(color));
    }

    public void setLetterSpacing(float spacing) {
        if (null != editText)
            this.editText.setLetterSpacing(spacing);
        else
            this.inputEditText.setLetterSpacing(spacing);
    }

    public void setTextSize(float size) {
        if (null != editText)
            this.editText.setTextSize(size);
        else
            this.inputEditText.setTextSize(size);
    }


    @Override
    public void onItemSelected(ListItemData item) {
        this.selectedItem = item;
        if (!TextUtils.isEmpty(widgetModel.selectAction))
            executeAction(widgetModel.selectAction);
        dispatcher.onValueChanged(this);
    }

    /**
     * The family always comes from the widget style; only the style flag comes from the argument
     * via toTypefaceStyle.
     */
    public void setTypeface(int style) {
        if (null != editText)
            editText.setTypeface(widgetModel.style.getTypeface(),
                    toTypefaceStyle(style));
        else
            inputEditText.setTypeface(widgetModel.style.getTypeface(),
                    toTypefaceStyle(style));
    }

    /**
     * On the Material variant the hint belongs to the TextInputLayout, so its color goes there
     * rather than on the field.
     */
    public void setHintTextColor(int color) {
        if (null != editText)
            editText.setHintTextColor(toColor(color));
        else
            inputLayout.setHintTextColor(ColorStateList.valueOf(toColor(color)));

    }

    @Override
    public void removeView() {
        // Detaches rootLayout, the view addToParent attaches to the inherited parentView.
        this.parentView.removeView(this.rootLayout);
    }

    @Override
    public void onRecycle() {
    }

    /**
     * Width and height fall back to 240 when not positive; params of width 0, height 300 at (10,
     * 20) give a 240 by 300 box at (10, 20), and 300 is returned.
     */
    public int applyLayoutParams(AbsoluteLayout.LayoutParams layoutParams, LayoutContext renderingInstance
    ) {
        this.height = defaultHeight;
        this.width = defaultWidth;
        if (layoutParams.width > 0) {
            this.width = layoutParams.width;

        }
        if (layoutParams.height > 0) {
            this.height = layoutParams.height;
        }


        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(this.width, this.height, layoutParams.x, layoutParams.y);
        rootLayout.setLayoutParams(lp);
        return this.height;
    }

    @Override
    public void onModelChanged(WidgetModel model) {
        // Only the new model's background bytes are used; the resource name, cache key and style
        // still come from the stored widgetModel, which setWidgetModel replaces.
        applyBackground(model.backgroundData);
    }

    public void setWidgetModel(WidgetModel widgetModel) {
        this.widgetModel = widgetModel;
    }

    @Override
    public void onShow() {

    }

    /**
     * Without a parentView nothing is added; after adding, invalidate asks the parent to redraw.
     */
    public void addToParent() {
        if (parentView != null) {
            parentView.addView(rootLayout);
            parentView.invalidate();
        }
    }

    /**
     * Places the arrow drawable on the right in RTL and on the left otherwise; it uses editText,
     * so it applies to the plain variant only.
     */
    public void updateEndIcon() {
        if (isRtl) {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ico_arrow_ltr), null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ico_arrow_ltr), null, null, null);
        }
    }

    /**
     * Matches exact codes "en", "fa" and "fr"; any other code keeps the layout's existing hint.
     */
    public void setHintLanguage(String language) {
        if (language.equals("en")) {
            editText.setHint(R.string.combo_box_hint_member_search_eng);
        } else if (language.equals("fa")) {
            editText.setHint(R.string.combo_box_hint_member_search_fa);
        } else if (language.equals("fr")) {
            editText.setHint(R.string.combo_box_hint_member_search_fr);
        }
    }

    @Override
    public WidgetModel getWidgetModel() {
        return this.widgetModel;
    }

    @Override
    public View getView() {
        return this.rootLayout;
    }

    @Override
    public int getHeight() {
        return this.height;

    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * Changes the existing layout params in place: x and y are always copied, size only when
     * positive, and the width and height fields stay as they are, unlike updateSize.
     */
    @Override
    public void updatePosition(AbsoluteLayout.LayoutParams lp) {
        ((AbsoluteLayout.LayoutParams) this.rootLayout.getLayoutParams()).x = lp.x;
        ((AbsoluteLayout.LayoutParams) this.rootLayout.getLayoutParams()).y = lp.y;
        if (lp.width > 0)
            ((AbsoluteLayout.LayoutParams) this.rootLayout.getLayoutParams()).width = lp.width;
        if (lp.height > 0)
            ((AbsoluteLayout.LayoutParams) this.rootLayout.getLayoutParams()).height = lp.height;

    }

    @Override
    public void updateSize(AbsoluteLayout.LayoutParams lp) {
        // Non-positive sizes reset to the defaults; lp.width -1 gives width 240. The fields and
        // the view's params are kept equal.
        this.width = (lp.width > 0) ? lp.width : defaultWidth;
        this.height = lp.height > 0 ? lp.height : defaultHeight;

        this.rootLayout.getLayoutParams().width = this.width;
        this.rootLayout.getLayoutParams().height = this.height;

    }

    /**
     * Only an HTTP 200 response body is parsed, and its items are returned for onFetchComplete to
     * put into listItems on the UI thread. On any other status, an empty body or an exception,
     * null is returned and listItems keeps its earlier content; the progress bar is always hidden.
     */
    private class FetchDataFromUrl extends AsyncTask<String, Void, ArrayList> {

        /**
         * The connection comes from UrlUtils with the settings connection config, and the
         * User-Agent joins a fixed prefix with the client info. The body is parsed like loadItems
         * but without Uri.decode.
         */
        @Override
        protected ArrayList doInBackground(String... urls) {

            String urlString = urls[0];
            try {
                HttpURLConnection httpURLConnection = UrlUtils.openConnection(urlString, SettingsStore.getInstance(context).getConnectionConfig());
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.addRequestProperty("User-Agent", "1.4.0.11879/" + SettingsStore.getInstance(context).getClientInfo());
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        // The finally block disconnects on the 200 path even when reading or
                        // parsing throws; non-200 responses disconnect in the else branch.
                        InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                        String data = AppUtils.readStream(in);
                        in.close();
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jObject = new JSONObject(data);
                            JSONArray list = jObject.getJSONArray("list");
                            Gson gson = new Gson();
                            List<ListItemData> items = gson
                                    .fromJson(list.toString(),
                                            new TypeToken<List<ListItemData>>() {

                                            }.getType());
                            // Copies the Gson list into an ArrayList to match the task's result
                            // type.
                            return new ArrayList<>(items);
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                } else {
                    httpURLConnection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList response) {
            onFetchComplete(response);
        }

        protected void onFetchComplete(ArrayList response) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (response != null) {
                listItems.clear();
                listItems.addAll(response);
            }
            // Called even when the fetch failed, so the adapter re-reads listItems either way.
            adapter.notifyDataSetChanged();

        }
    }

    private final TextWatcher textWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Type 6 only: any text shows the list and hides the empty view, and clearing
                    // the field brings the empty view back only when empty text was configured.
                    if (widgetModel.widgetType == 6) {
                        if (!TextUtils.isEmpty(charSequence)) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                        } else if (emptyViewShown) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every change re-filters on the full current text; android.widget.Filter does
                    // the filtering on a worker thread and publishes results later.
                    adapter.getFilter().filter(charSequence);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };


    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops the parent from intercepting this gesture so the touched view can scroll, and
            // returning false lets the view handle the event itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
