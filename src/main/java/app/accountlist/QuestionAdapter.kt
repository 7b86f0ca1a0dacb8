/*
 * Shows a list of questions as plain text rows and reports the tapped row's position to an
 * ItemClickListener. Rows are created with a click listener already attached, binding only sets
 * the question text, and the count comes from the list given at construction.
 */
package app.accountlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.QuestionItemBinding
import app.ui.listeners.ItemClickListener
import com.bravora.android.sdk.api.models.response.QuestionResponse

class QuestionAdapter(
    dataSet: List<QuestionResponse>,
    private val callback: ItemClickListener
) : RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>() {

    private val items = dataSet

    class QuestionViewHolder(
        private val binding: QuestionItemBinding,
        private val context: Context
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(question: QuestionResponse) {
            binding.questionText.text = question.question
        }
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    private fun handleItemClick(
        application: QuestionAdapter,
        holder: QuestionViewHolder,
        view: View
    ) {
        // The position is read when the click happens, so it reflects where the row sits at that
        // moment rather than when it was created.
        application.callback.onItemClick(holder.adapterPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val holder = QuestionViewHolder(QuestionItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false), parent.context)
        holder.itemView.setOnClickListener { handleItemClick(this, holder, it) }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
