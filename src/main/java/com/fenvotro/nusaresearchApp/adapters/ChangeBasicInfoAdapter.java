/*
 * Shows a user's saved basic-info answers as a RecyclerView list of question and answer rows.
 * Question texts come from a string array resource loaded once in the constructor, and each row's
 * answer comes from a fixed position-to-key mapping. Most answers are read from a map of
 * JsonKeyValue entries; the address and home phone rows read a plain string map instead. Callers
 * replace both maps together through setData, which refreshes either every row or a single
 * position. Position 11 is a separate row type, inflated from the children birthday layout, and no
 * text is bound to it.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.database.JsonKeyValue;

import java.util.HashMap;

public class ChangeBasicInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType; getItemViewType produces only these two
     * values, so onCreateViewHolder always takes one of its two real branches.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_BUTTON = 2;

    /**
     * Keyed by answer name, such as "married" or "province"; getAnswer reads each entry's value.
     * It starts empty, so binding before setData finds no entries.
     */
    private HashMap<String, JsonKeyValue> data = new HashMap<>();
    /**
     * Plain string answers, read directly only for positions 7 (detailAddress) and 15
     * (homePhoneNumber).
     */
    private HashMap<String, String> hsmData = new HashMap<>();

    private final String[] arrQuestion;
    private final LayoutInflater inflater;

    public ChangeBasicInfoAdapter(Context context) {
        // Its length is the row count. Positions 0 to 19 map to answer keys in onBindViewHolder,
        // and any entry past 19 is shown with an empty answer.
        arrQuestion = context.getResources().getStringArray(R.array.changeinfo_question);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces both maps by reference and redraws every row. Later edits to the passed maps appear
     * only after another notify.
     */
    public void setData(HashMap<String, JsonKeyValue> data, HashMap<String, String> hsmData) {
        this.data = data;
        this.hsmData = hsmData;
        notifyDataSetChanged();
    }

    /**
     * Swaps the maps the same way but redraws only the row at position. Other rows keep the text
     * from the old maps until they are rebound.
     */
    public void setData(HashMap<String, JsonKeyValue> data, HashMap<String, String> hsmData, int position) {
        this.data = data;
        this.hsmData = hsmData;
        notifyItemChanged(position);
    }

    /**
     * Customize view based on layout
     * @param parent View Group
     * @param viewType Integer viewType
     * @return View based on the layout
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Both view types use ItemHolder. For the button layout its question and answer fields
        // hold whatever those ids resolve to there; onBindViewHolder reads them only for
        // TYPE_NORMAL rows.
        View view;

        switch (viewType) {
            case TYPE_BUTTON:

                view = inflater.inflate(R.layout.item_children_birthday, parent, false);
                return new ItemHolder(view);

            case TYPE_NORMAL:
                view = inflater.inflate(R.layout.item_info, parent, false);
                return new ItemHolder(view);
            default:
                return null;
        }
    }

    /**
     * Get Answer
     * @param key String
     * @return String information
     */
    private String getAnswer(String key) {
        // Returns null when the key is absent, and the caller passes that null straight to
        // setText.
        JsonKeyValue detail = data.get(key);
        if (detail == null) {
            return null;
        }
        return detail.getValue();
    }

    /**
     * function for filling item holder
     * @param holder Recycler view
     * @param position Integer position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The button row at position 11 gets no text and keeps its layout as inflated.
        if (getItemViewType(position) == TYPE_NORMAL) {

            ItemHolder itemHolder = (ItemHolder) holder;

            // Positions index the question array directly; getItemCount() is its length.
            String questionName = arrQuestion[position];
            String answerName = "";

            itemHolder.question.setText(questionName);
            // Fixed mapping from row position to answer key. Position 11 is absent because it is
            // the button row, and positions past 19 keep the empty default; for example, position
            // 5 reads data.get("province").getValue().
            switch (position) {
                case 0:
                    answerName = getAnswer("married");
                    break;
                case 1:
                    answerName = getAnswer("duty");
                    break;
                case 2:
                    answerName = getAnswer("studyLevel");
                    break;
                case 3:
                    answerName = getAnswer("career");
                    break;
                case 4:
                    answerName = getAnswer("occupation");
                    break;
                case 5:
                    answerName = getAnswer("province");
                    break;
                case 6:
                    answerName = getAnswer("livingcity");
                    break;
                case 7:
                    answerName = hsmData.get("detailAddress");
                    break;
                case 8:
                    answerName = getAnswer("homeModel");
                    break;
                case 9:
                    answerName = getAnswer("switchBoard");
                    break;
                case 10:
                    answerName = getAnswer("numChild");
                    break;
                case 12:
                    answerName = getAnswer("memberOfFamily");
                    break;
                case 13:
                    answerName = getAnswer("ownIncome");
                    break;
                case 14:
                    answerName = getAnswer("incomeOfFamily");
                    break;
                case 15:
                    answerName = hsmData.get("homePhoneNumber");
                    break;
                case 16:
                    answerName = getAnswer("bankaccount");
                    break;
                case 17:
                    answerName = getAnswer("numberCar");
                    break;
                case 18:
                    answerName = getAnswer("numberMotor");
                    break;
                case 19:
                    answerName = getAnswer("numberMobile");
                    break;
                default:
                    break;
            }
            // Rows with no stored answer receive null, from getAnswer or from hsmData.get.
            itemHolder.answers.setText(answerName);
        }
    }

    /**
     * One row per question of the fixed 0 to 19 layout, the children birthday button row
     * included, however many answers the maps hold.
     */
    @Override
    public int getItemCount() {
        return arrQuestion.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 11 is the button row, which matches the gap in the switch in
        // onBindViewHolder.
        if (position == 11) {
            return TYPE_BUTTON;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Item holder
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView question; // textview pertanyaannya
        TextView answers; // textview jawabannya

        /**
         * Looks up the question_title and answer views once, so each bind reuses them instead of
         * searching the view tree.
         */
        public ItemHolder(View itemView) {
            super(itemView);

            question = itemView.findViewById(R.id.question_title);
            answers = itemView.findViewById(R.id.answer);
        }

        public TextView getQuestion() {
            return question;
        }

        public void setQuestion(TextView question) {
            this.question = question;
        }

        public TextView getAnswers() {
            return answers;
        }

        public void setAnswers(TextView answers) {
            this.answers = answers;
        }
    }


}
