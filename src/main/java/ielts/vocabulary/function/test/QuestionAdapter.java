/*
 * Feeds a RecyclerView with one row per test question, showing its number and four options, A to
 * D. Answers are stored as 1 to 4, and a user answer of 0 or less means unanswered. Each bind
 * resets a row, then applies layers of styling: the user's choice, the correct style when that
 * choice is right, and, in review mode, the correct option plus a tick icon. A tap on a row
 * reports its current position to the listener. The context used for colours and drawables is
 * captured in onCreateViewHolder, which RecyclerView always calls before binding a new holder.
 */
package ielts.vocabulary.function.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import ielts.vocabulary.advanced.R;
import ielts.vocabulary.common.customview.CustomTextView;
import ielts.vocabulary.model.QuestionModel;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    /**
     * Held by reference, not copied. If the caller changes it, it must notify the adapter.
     */
    private List<QuestionModel> questions;
    private OptionClickListener listener;
    /**
     * Review mode. Toggled through setShowAnswers, which rebinds every row.
     */
    private boolean showAnswers = false;
    /**
     * Null until the first view holder is created.
     */
    private Context context;

    public interface OptionClickListener {
        void onOptionClick(int questionPosition);
    }

    public QuestionAdapter(List<QuestionModel> questions, OptionClickListener listener) {
        this.questions = questions;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        QuestionModel question = questions.get(position);

        // Làm mới lại trạng thái của tất cả các lựa chọn
        holder.optionA.setTextColor(ContextCompat.getColor(context,R.color.color_black));
        holder.optionB.setTextColor(ContextCompat.getColor(context,R.color.color_black));
        holder.optionC.setTextColor(ContextCompat.getColor(context,R.color.color_black));
        holder.optionD.setTextColor(ContextCompat.getColor(context,R.color.color_black));

        holder.optionA.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_circle_none));
        holder.optionB.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_circle_none));
        holder.optionC.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_circle_none));
        holder.optionD.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_circle_none));

        // INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when it appears.
        holder.correctIcon.setVisibility(View.INVISIBLE);
        // Hiển thị số câu hỏi
        holder.questionNumber.setText(String.valueOf(position + 1));

        // Hiển thị câu trả lời của người dùng
        if (question.getAnswer_user() > 0) {
            // Values 1 to 4 map to options A to D. Any other positive value matches no case and
            // leaves all options plain.
            switch (question.getAnswer_user()) {
                case 1:
                    holder.optionA.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_selected));
                    holder.optionA.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
                case 2:
                    holder.optionB.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_selected));
                    holder.optionB.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
                case 3:
                    holder.optionC.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_selected));
                    holder.optionC.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
                case 4:
                    holder.optionD.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_selected));
                    holder.optionD.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
            }
            // On a match, the correct style replaces the selected style on the same option; for
            // example, answer 3 and user 3 turns C to the correct style. On a miss, only the
            // user's option is styled, until review mode is on.
            if(question.getAnswer() == question.getAnswer_user()){
                switch (question.getAnswer()) {
                    case 1:
                        holder.optionA.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                        holder.optionA.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                        break;
                    case 2:
                        holder.optionB.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                        holder.optionB.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                        break;
                    case 3:
                        holder.optionC.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                        holder.optionC.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                        break;
                    case 4:
                        holder.optionD.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                        holder.optionD.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                        break;
                }
            }

        }

        // Hiển thị câu trả lời
        if (showAnswers) {
            // The correct option gets the correct style whatever the user picked. For example,
            // answer 2 and user 4 gives B the correct style while D keeps the selected style.
            switch (question.getAnswer()) {
                case 1:
                    holder.optionA.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                    holder.optionA.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
                case 2:
                    holder.optionB.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                    holder.optionB.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
                case 3:
                    holder.optionC.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                    holder.optionC.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
                case 4:
                    holder.optionD.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_correct));
                    holder.optionD.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    break;
            }
            // The icon depends on the two stored values being equal, so a wrong or missing answer
            // leaves it hidden.
            if(question.getAnswer() == question.getAnswer_user()){
                holder.correctIcon.setVisibility(View.VISIBLE);
            }
        }
        // Đặt sự kiện click cho các lựa chọn
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind argument, because
                // the row may have moved since binding. It is NO_POSITION (-1) if the item was
                // removed.
                listener.onOptionClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved here because onBindViewHolder needs a context and has no parent to take it from.
        context = parent.getContext();
        // Passing the parent applies its layout params. attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_answer, parent, false);
        return new QuestionViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so binding avoids repeated findViewById calls.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        CustomTextView questionNumber, optionA, optionB, optionC, optionD;
        ImageView correctIcon;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionNumber = itemView.findViewById(R.id.tv_question_number);
            optionA = itemView.findViewById(R.id.tv_option_a);
            optionB = itemView.findViewById(R.id.tv_option_b);
            optionC = itemView.findViewById(R.id.tv_option_c);
            optionD = itemView.findViewById(R.id.tv_option_d);
            correctIcon = itemView.findViewById(R.id.img_correct);
        }
    }

    /**
     * A full refresh is needed because every row's styling depends on this flag.
     */
    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
