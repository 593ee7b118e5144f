/*
 * Lets the author set up a choice interaction: either letter options in a multiple-choice grid or
 * a fixed Yes/No pair in single-choice mode, with an optional marked right answer. onViewCreated
 * reads the type and option count from an existing InteractConfig, builds the option list with
 * setData, then re-checks saved answers with setViewByConfig, so those calls must stay in that
 * order. The radio group, the minus/plus buttons and grid taps rebuild or edit optionBeanList,
 * which backs the adapter and whose indices match the grid's checked positions. submit joins the
 * checked option names into the answer, writes type and count to the config and posts it to
 * createImageViewModel.
 */
package com.lorvelix.bigbang.ui.addinteraction;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.ui.addinteraction.adapter.CommonAdapter;
import com.lorvelix.bigbang.ui.addinteraction.adapter.ViewHolder;
import com.lorvelix.bigbang.ui.addinteraction.bean.OptionBean;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseAddInteractionBottomSheetFragment extends AddInteractionBottomSheetFragment {

    private TextView tv_choose_count;
    private View ll_right_answer;
    private CommonAdapter commonAdapter;
    private GridView gv;
    /**
     * Number of letter options shown in type 1; starts at 4 and stays between 2 and 8 because
     * setCountDownUpState disables the minus button at 2 and the plus button at 8.
     */
    private int count = 4;
    /**
     * Backs the adapter, so its indices are the grid positions used by the checked-item lookups.
     */
    private List<OptionBean> optionBeanList = new ArrayList<>();
    /**
     * Holds the letter options while Yes/No is shown, so switching back restores the same letters
     * and count.
     */
    private List<OptionBean> optionBeanABCList = new ArrayList<>();
    private List<OptionBean> optionBeanYNList = new ArrayList<>();
    /**
     * 1 means letter options with multiple choice, 2 means Yes/No with single choice; it is also
     * written to the config as option_type.
     */
    private int type = 1/*abc*/;
    private RadioGroup rg;
    private ImageView iv_down;
    private ImageView iv_up;
    private View cl_choose_count;
    private View view_line_1;
    private static final String ARG_PARAM_IsHasAnswer = "isHasAnswer";

    private boolean isHasAnswer;

    public ChooseAddInteractionBottomSheetFragment() {
    }

    public static ChooseAddInteractionBottomSheetFragment newInstance(boolean isHasAnswer) {

        return newInstance(isHasAnswer,null,true);

    }

    public static ChooseAddInteractionBottomSheetFragment newInstance(boolean isHasAnswer,InteractConfig interactconfig,boolean isCancelable) {
        ChooseAddInteractionBottomSheetFragment fragment = new ChooseAddInteractionBottomSheetFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_IsHasAnswer, isHasAnswer);
        setArgParamInteractconfig(fragment,args,interactconfig,isCancelable);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHasAnswer = getArguments().getBoolean(ARG_PARAM_IsHasAnswer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_sheet_choose_add_interaction, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shadow_layout = view.findViewById(R.id.shadow_layout);
        tv_choose_count = view.findViewById(R.id.tv_choose_count);
        ll_right_answer = view.findViewById(R.id.ll_right_answer);
        gv = view.findViewById(R.id.gv);
        tv_ok = view.findViewById(R.id.tv_ok);
        iv_down = view.findViewById(R.id.iv_down);
        iv_up = view.findViewById(R.id.iv_up);
        rg = view.findViewById(R.id.rg);
        cl_choose_count = view.findViewById(R.id.cl_choose_count);
        view_line_1 = view.findViewById(R.id.view_line_1);

        // An option_type of 0 means a fresh config; otherwise the saved type is reused, and the
        // saved option count only for letters. A fresh config in answer mode starts with submit
        // disabled because nothing is checked yet.
        if (interactConfig.getOption_type()!=0){
            type = interactConfig.getOption_type();
            if (type == 1){
                count = interactConfig.getOption_num();
            }
        }else {
            if (isHasAnswer){
                setSubmitEnable(false);
            }
        }

        // Index 1 of interact_project titles the with-answer variant and index 2 the
        // without-answer one; config_type is set to that index plus one, 2 or 3.
        String title = String.format(getString(R.string.create_image_add_interaction_dialog_title), getContext().getResources().getStringArray(R.array.interact_project)[1]);

        interactConfig.setConfig_type(2);

        if (!isHasAnswer){
            title = String.format(getString(R.string.create_image_add_interaction_dialog_title), getContext().getResources().getStringArray(R.array.interact_project)[2]);
            View view_line_2 = view.findViewById(R.id.view_line_2);
            view_line_2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view_line_2, View.GONE);
            interactConfig.setConfig_type(3);
        }

        setTitle(view, title);



        // Each grid cell shows only the option's name.
        commonAdapter = new CommonAdapter<OptionBean>(getContext(), optionBeanList, R.layout.list_item_option) {

            @Override
            public void convert(ViewHolder vh, OptionBean rateBean, int position) {
                vh.setText(R.id.tv, rateBean.getName());

            }

        };

        // Checking the Yes/No button before the change listener is attached keeps this restore
        // from clearing choices or running setData a second time.
        if (type == 2){
            rg.check(R.id.rb_y_n);
        }



        gv.setAdapter(commonAdapter);

        // setData must fill optionBeanList before setViewByConfig checks positions in it;
        // setCountDownUpState then greys out a button if the restored count is already 2 or 8.
        setData();

        setViewByConfig();

        setCountDownUpState();

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // A type switch replaces the options, so old checked positions no longer mean
                // anything; in answer mode submit stays disabled until a new option is checked.
                gv.clearChoices();
                if (isHasAnswer){
                    setSubmitEnable(false);
                }
                switch (checkedId) {
                    case R.id.rb_type:

                        type = 1;

                        setData();

                        break;
                    case R.id.rb_y_n:

                        type = 2;

                        setData();

                        break;
                }
            }
        });

        iv_down.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                count--;
                setCount();
            }
        });

        iv_up.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                count++;
                setCount();
            }
        });

        tv_ok.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View v) {
                submit();
            }
        });

        if (!isHasAnswer){
            ll_right_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_right_answer, View.GONE);
        }

        // Each tap recomputes whether any in-range option is checked and enables submit only then.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                setSubmitEnable(isHasCheckedRightAnswer());
            }
        });

    }

    /**
     * Rebuilds optionBeanList for the current type and sets the grid's choice mode to match; the
     * count label is refreshed even when the count controls are hidden.
     */
    private void setData() {

        tv_choose_count.setText(String.valueOf(count));

        //abc
        if (type == 1){

            // The letter list is built only once, from count, taking names 0 to count-1 from
            // OptionBean.map; later visits reuse the saved list with its possibly edited length.
            if (optionBeanABCList.size() == 0){
                for (int i=0;i<count;i++){
                    optionBeanABCList.add(new OptionBean(OptionBean.map.get(i)));
                }
            }

            optionBeanList.clear();
            optionBeanList.addAll(optionBeanABCList);
            gv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }

        //y_n
        if (type == 2){

            // Stashes the current letters before replacing them; the count controls exist only in
            // type 1, so this keeps their edits.
            optionBeanABCList.clear();
            optionBeanABCList.addAll(optionBeanList);

            optionBeanList.clear();
            optionBeanList.add(new OptionBean("Yes"));
            optionBeanList.add(new OptionBean("No"));

            gv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // Positions 0 and 1 are unchecked explicitly so neither Yes nor No starts out checked.
            gv.setItemChecked(0,false);
            gv.setItemChecked(1,false);

        }

        setViewByType(type);

        commonAdapter.notifyDataSetChanged();
    }

    private void setViewByType(int type) {

        if (type == 1){
            cl_choose_count.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(cl_choose_count, View.VISIBLE);
            view_line_1.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view_line_1, View.VISIBLE);
        }

        if (type == 2){
            cl_choose_count.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(cl_choose_count, View.GONE);
            view_line_1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view_line_1, View.GONE);
        }

    }

    /**
     * Runs after count has already moved by one, so comparing it with the list size tells an
     * increase from a decrease. Example: going from 4 to 5 finds size 4 and appends
     * OptionBean.map.get(4); going from 4 to 3 finds size 4, unchecks position 3 and removes it,
     * so the list length again equals count.
     */
    private void setCount() {

        setCountDownUpState();

        tv_choose_count.setText(String.valueOf(count));

        //abc
        if (count > optionBeanList.size()){
            optionBeanList.add(new OptionBean(OptionBean.map.get(count-1)));
        }else{
            gv.setItemChecked(count,false);
            optionBeanList.remove(count);
        }

        // Removing the last option may drop the only checked answer, so submit is re-evaluated.
        if (isHasAnswer){
            setSubmitEnable(isHasCheckedRightAnswer());
        }

        commonAdapter.notifyDataSetChanged();

    }

    /**
     * The buttons are disabled at the bounds rather than count being clamped, so these checks are
     * what keep count within 2 to 8.
     */
    private void setCountDownUpState() {
        if (count == 2){
            iv_down.setEnabled(false);
            iv_down.setImageResource(R.mipmap.ic_subtract_gray);
        }else {
            iv_down.setEnabled(true);
            iv_down.setImageResource(R.mipmap.ic_subtract_blue);
        }

        if (count == 8){
            iv_up.setEnabled(false);
            iv_up.setImageResource(R.mipmap.ic_add_gray);
        }else {
            iv_up.setEnabled(true);
            iv_up.setImageResource(R.mipmap.ic_add_blue);
        }
    }

    /**
     * Collects positions whose checked flag is true and returns true if at least one still lies
     * inside optionBeanList; positions left over from removed options are ignored. An empty
     * selection returns false.
     */
    private boolean isHasCheckedRightAnswer() {

        SparseBooleanArray sb = gv.getCheckedItemPositions();
        List<Integer> selected = new ArrayList();
        boolean isHasCheckedRightAnswer = false;

        if (sb.size() > 0){
            for (int i = 0; i < sb.size(); i++) {
                if (sb.valueAt(i))
                    selected.add(sb.keyAt(i));
            }

            if (selected.size() > 0){
                for (Integer i : selected) {
                    if (i >= optionBeanList.size())
                        continue;
                    isHasCheckedRightAnswer = true;
                }

            }

        }

        return isHasCheckedRightAnswer;
    }

    /**
     * Builds the answer from checked positions in the ascending key order of the
     * SparseBooleanArray, skipping any beyond the current list; for example, checked positions 0
     * and 2 give the name at 0, a comma, then the name at 2. With nothing checked the answer stays
     * empty.
     */
    private void submit() {

        SparseBooleanArray sb = gv.getCheckedItemPositions();
        List<Integer> selected = new ArrayList();
        String answer = "";

        if (sb.size() > 0){
            for (int i = 0; i < sb.size(); i++) {
                if (sb.valueAt(i))
                    selected.add(sb.keyAt(i));
            }

            if (selected.size() > 0){
                for (Integer i : selected) {
                    if (i >= optionBeanList.size())
                        continue;
                    if ("".equals(answer)){
                        answer = optionBeanList.get(i).getName();
                    }else {
                        answer = answer + "," + optionBeanList.get(i).getName();
                    }
                }

            }

        }

        // count is stored even in Yes/No mode, where it holds the last letter count.
        interactConfig.setOption_type(type);
        interactConfig.setOption_num(count);
        // A single Yes or No selection is encoded as "1" or "0", which setViewByConfig decodes
        // when the sheet is reopened.
        if ("no".equals(answer.toLowerCase())){
            answer = "0";
        }
        if ("yes".equals(answer.toLowerCase())){
            answer = "1";
        }
        interactConfig.setAnswer(answer);

        // The close signal is posted before the finished config.
        createImageViewModel.closeBottomSheet.setValue(0);
        createImageViewModel.operationResult.setValue(interactConfig);

        dismiss();

    }

    /**
     * Re-checks the saved answer in the grid; a fresh config with option_type 0 is left untouched.
     * The config_type test sees the value just set in onViewCreated, so answers are restored only
     * in answer mode.
     */
    private void setViewByConfig(){
        if (interactConfig.getOption_type() == 0){
            return;
        }
        type = interactConfig.getOption_type();
        if (interactConfig.getConfig_type() == 2){
            String answer = interactConfig.getAnswer();
            if (type == 1){
                if (!TextUtils.isEmpty(answer)){
                    String[] answers = answer.split(",");
                    for (String s:answers){
                        // Binary search by name assumes optionBeanList is in ascending name order;
                        // a saved name not found in the list yields a negative index.
                        int index = Collections.binarySearch(optionBeanList, new OptionBean(s),
                                new Comparator<OptionBean>() {
                                    @Override
                                    public int compare(OptionBean o1, OptionBean o2) {
                                        return o1.getName().compareTo(o2.getName());
                                    }
                                });
                        gv.setItemChecked(index,true);
                    }
                }
            }else if (type == 2){
                if (!TextUtils.isEmpty(answer)){
                    // Decodes submit's encoding: "0" checks No at position 1, and any other
                    // non-empty answer checks Yes at position 0.
                    if ("0".equals(answer)){
                        gv.setItemChecked(1,true);
                    }else {
                        gv.setItemChecked(0,true);
                    }
                }
            }

        }


    }


}
