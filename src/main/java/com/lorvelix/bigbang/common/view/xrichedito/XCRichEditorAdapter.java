/*
 * Shows a list of EditItem objects in a RecyclerView for the editor, picking a text, image or
 * video holder from each item's getType value. In edit mode, text holders write every edit back
 * into their item's content and report the full text to the text-change listener. Focus changes
 * and close-button taps go to ComponentAdapterListener, and taps on image or video rows go to
 * OnClickListener.showBrowser. isEdit is read only when holders are created, so it must be set
 * before rows are built to affect them.
 */
package com.lorvelix.bigbang.common.view.xrichedito;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.ui.ugc.publish.UGCUtlis;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class XCRichEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to give Glide a context when loading images.
     */
    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<EditItem> mData;
    private ComponentAdapterListener mListener;
    /**
     * Set by TextViewHolder.bindData only when the list holds exactly one item and the first text
     * is empty; setFirstEditTextFocusState does nothing until then.
     */
    private EditText firstEditText;
    private OnClickListener onClickListener;
    /**
     * Read in onCreateViewHolder and in the TextViewHolder constructor only, so holders that
     * already exist keep the mode they were built with.
     */
    private boolean isEdit = true;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits through setContent and add
     * show up in that list.
     */
    public void setData(List<EditItem> data){
        this.mData=data;
        notifyDataSetChanged();
    }

    public XCRichEditorAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list is created on the first add. The insert is reported at the old size: with 3 items,
     * the new one is inserted at index 3.
     */
    public void add(EditItem item){
        if(mData==null){
            mData=new ArrayList<EditItem>();
        }
        int startAdd=mData.size();
        mData.add(item);
        notifyItemInserted(startAdd);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item's getType value: 0 gives text, 1 image, 2 video. Any other value,
        // such as EditItemLink's 9 or 10, gets a text holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new TextViewHolder(mLayoutInflater.inflate(R.layout.item_ugc_edit_text, parent, false));
                if (!isEdit) {
                    ((TextViewHolder) holder).text.setFocusable(false);
                }
                break;
            case 1:
                holder = new ImageViewHolder(mLayoutInflater.inflate(R.layout.item_ugc_edit_imageview, parent, false));
                if (!isEdit) {
                    ((ImageViewHolder) holder).image_close.setVisibility(View.INVISIBLE);
                }
                final RecyclerView.ViewHolder finalHolder = holder;

                // The position is read at tap time, so it stays right after rows are inserted or
                // removed. NO_POSITION, returned while the row is being removed or a layout is
                // pending, is skipped.
                holder.itemView.setOnTouchListener(new OnClickEffectTouchListener() {
                    @Override
                    public void onTouchClick(final View v) {
                        int position = finalHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && onClickListener != null) {
                            onClickListener.showBrowser(position);
                        }
                    }
                });
                break;
            case 2:
                holder = new VideoViewHolder(mLayoutInflater.inflate(R.layout.item_ugc_edit_video, parent, false));
                if (!isEdit) {
                    ((VideoViewHolder) holder).image_close.setVisibility(View.INVISIBLE);
                }
                final RecyclerView.ViewHolder finalHolder1 = holder;

                holder.itemView.setOnTouchListener(new OnClickEffectTouchListener() {
                    @Override
                    public void onTouchClick(final View v) {
                        int position = finalHolder1.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && onClickListener != null) {
                            onClickListener.showBrowser(position);

                        }
                    }
                });
                break;
            default:
                holder = new TextViewHolder(
                        mLayoutInflater.inflate(R.layout.item_ugc_edit_text, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bindData(mData.get(position).getContent());
        } else if (holder instanceof VideoViewHolder) {
            // VideoViewHolder 继承自 ImageViewHolder，需先判断
            UGCUtlis.Companion.setVideoViewHolder(mData.get(position), (VideoViewHolder) holder);
            ((VideoViewHolder) holder).bindData((EditItemVideo) mData.get(position));
        } else if (holder instanceof ImageViewHolder) {
            // Image rows are filled by UGCUtlis; ImageViewHolder.bindData is not called here.
            UGCUtlis.Companion.setImageViewHolder(mData.get(position), (ImageViewHolder) holder);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The item type is used directly as the view type, so each type an item can report needs a
        // branch in onCreateViewHolder or it falls back to text.
        return mData.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never called on
        // it.
        return mData != null && mData.size() > 0 ? mData.size() : 0;
    }


    private class TextViewHolder extends RecyclerView.ViewHolder {
        private EditText text;

        TextViewHolder(View itemView) {

            super(itemView);

            text = ((EditText) itemView.findViewById(R.id.et_input));
            /**编辑模式下才需要焦点转化监听**/
            if (isEdit) {
                text.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        if (mListener != null) {
                            // Reports the row's current position together with its field, so the
                            // listener knows which text row has focus.
                            mListener.change(getAdapterPosition(), text);
                        }
                    }
                });

                text.addTextChangedListener(new TextWatcher() {
                    /**需要被删除点的起始位****/
                    private int delIndex = -1;
                    /***需要删除的长度***/
                    private int length = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // When exactly one character, a space, is about to change, finds the
                        // nearest '@' at or before it and records the whole mention if no
                        // whitespace lies between them. E.g. "hi @bob
                        // " with the space at 7 gives delIndex 3 and length 4.
                        if (count == 1 && " ".equals(s.toString().substring(start, start + 1))) {
                            // The search starts at the space itself and moves backwards, so it
                            // finds the mention that ends right before it.
                            int atPosition = s.toString().lastIndexOf("@", start);
                            if (atPosition != -1
                                    && s.toString().substring(atPosition, start).matches("@\\S*")) {
                                length = start - atPosition;
                                delIndex = atPosition;
                            }
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Runs once the space is gone. For "hi @bob " with delIndex 3 and length
                        // 4, the text is now "hi @bob": name becomes "bob", characters 3 to 7 are
                        // removed leaving "hi ", and the cursor goes to 3.
                        if (delIndex != -1) {
                            String name = text.getText().toString().substring(delIndex + 1, delIndex + length);
                            final int finalDelIndex = delIndex;
                            // Cleared before replace because replace fires this watcher again and
                            // would otherwise repeat the removal.
                            delIndex = -1;
                            resolveDeleteName(name);
                            text.getText().replace(finalDelIndex,
                                    finalDelIndex + length, "");
                            text.setSelection(finalDelIndex);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        int adapterPosition = getAdapterPosition(); // 拿到 adapter 的position

                        // Skips -1 (NO_POSITION) and positions past the end of the list, which
                        // occur while the row is detached or the list has shrunk.
                        if (adapterPosition >= 0 && adapterPosition <= mData.size() - 1) {
                            String input = text.getText().toString();
                            // The whole field text replaces the item content on every change, so
                            // the item matches what is shown.
                            mData.get(adapterPosition).setContent(input);

                            if (null != mOnEditTextChangListener) {
                                mOnEditTextChangListener.change(input);
                            }

                            if (input.contains("@") && text.getSelectionEnd() <= 0) {
                                // Text containing '@' that leaves the cursor at the start, as a
                                // whole setText does, moves the cursor to the end.
                                text.setSelection(input.length());
                            }

                        }
                    }
                });
            }

            // Set in both modes, unlike the focus and text listeners above.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    resolveEditTextClick();
                }
            });

        }

        private void resolveDeleteName(String name) {

        }

        private void resolveEditTextClick() {

        }

        public void bindData(String content) {
            text.setText(content);
            // Only the first row shows the hint, and only while empty. Other rows clear it because
            // recycled holders may still carry it.
            if (getAdapterPosition() == 0 && text.getText().length() == 0) {
                text.setHint(R.string.ugc_et_hint_article_input);
                // When this empty row is the only item, it is remembered and focused right away.
                if (mData.size() == 1) {//保存第一个 editTextView
                    firstEditText = text;
                    setFirstEditTextFocusState(true);
                }
            } else {
                text.setHint("");
            }
        }
    }

    public void setComponentAdapterListener(ComponentAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callbacks for row actions. delete receives the position of a tapped close button, and change
     * receives the position and field of a text row that gained focus; the adapter itself does not
     * change the list for either.
     */
    public interface ComponentAdapterListener {

        void delete(int position);

        void change(int position, EditText edittext);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView image_close;

        private ImageViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img_show);
            image_close = (ImageView) itemView.findViewById(R.id.image_close);
            // The close tap only reports the current position; the listener is expected to remove
            // the item from the list.
            image_close.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (mListener != null) {
                    mListener.delete(getAdapterPosition());
                }
            });
        }

        public void bindData(EditItemPic content) {
            Glide.with(mContext).load(content.content).into(img);
        }
    }

    private class VideoViewHolder extends ImageViewHolder {

        private VideoViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img_show);
            image_close = (ImageView) itemView.findViewById(R.id.image_close);
            image_close.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (mListener != null) {
                    mListener.delete(getAdapterPosition());
                }
            });
        }

        /**
         * Loads the item's content url through Glide into the same img view that image rows use.
         */
        public void bindData(EditItemVideo content) {
            Glide.with(mContext).load(content.content).into(img);
        }
    }


    /**
     * With true the remembered first field requests focus, and with false its focus is cleared.
     */
    public void setFirstEditTextFocusState(boolean state) {
        if (firstEditText == null) {
            return;
        }
        if (state) {
            firstEditText.requestFocus();
        } else {
            firstEditText.clearFocus();
        }
    }


    /**
     * Receives the adapter position of a tapped image or video row.
     */
    public interface OnClickListener {
        void showBrowser(int position);
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Returns the live list that the adapter edits, not a copy.
     */
    public List<EditItem> getmData() {
        return mData;
    }

    /**
     * Called after each change with the field's full text, and only for rows built in edit mode.
     */
    private OnEditTextChangListener mOnEditTextChangListener;

    public void setmOnEditTextChangListener(OnEditTextChangListener mOnEditTextChangListener) {
        this.mOnEditTextChangListener = mOnEditTextChangListener;
    }

    public interface OnEditTextChangListener {
        void change(String content);
    }
}
