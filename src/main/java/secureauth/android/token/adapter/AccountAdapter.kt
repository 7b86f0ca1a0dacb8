/*
 * Shows a list of accounts in a RecyclerView and picks one of three row types for each item.
 * Accounts with a PIN and accounts that need reconnecting get a message layout. Other accounts get
 * name, username and a running TOTP code view. getItemViewType chooses the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. setData and
 * setAmbientMode change shared state and then rebind every row, and onViewRecycled stops the TOTP
 * view that onBindViewHolder started.
 */
package secureauth.android.token.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import secureauth.android.token.R
import com.branonor.authenticate.core.token.InvalidTokenException
import com.branonor.authenticate.core.token.Token
import secureauth.android.token.repository.model.Account
import secureauth.android.token.view.TOTPView

class AccountAdapter(context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mInflater: LayoutInflater
    /**
     * A null list is treated as empty: getItemCount returns 0, so nothing is bound.
     */
    private var mData: List<Account>? = ArrayList()
    /**
     * While true, account rows hide their code and do not start their TOTP view.
     */
    private var isAmbientMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Every type other than TYPE_ACCOUNT uses the message layout, including the 0 that
        // getItemViewType returns for a null list.
        if (viewType == TYPE_ACCOUNT) {
            val view = mInflater.inflate(R.layout.account_item, parent, false)
            holder = AccountViewHolder(view)
        } else {
            val view = mInflater.inflate(R.layout.account_item_msg, parent, false)
            holder = MessageViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ACCOUNT) {
            (holder as AccountViewHolder).run {
                mData?.let {
                    val account = it[position]
                    tvAccountName.text = account.name
                    tvUsername.text = account.accName
                    // INVISIBLE rather than GONE keeps the code's space, so the row height does
                    // not change between modes.
                    if (!isAmbientMode) {
                        // If building the Token throws InvalidTokenException, the trace is printed
                        // and start() is skipped for this row.
                        try {
                            totpView.visibility = View.VISIBLE
                            totpView.setToken(Token(account.otpSeed, account.otpPeriod, account.otpLen))
                            totpView.start()
                        } catch (e: InvalidTokenException) {
                            e.printStackTrace()
                        }
                    } else {
                        totpView.visibility = View.INVISIBLE
                    }
                }
            }
        } else if (getItemViewType(position) == TYPE_PIN) {
            (holder as MessageViewHolder).run {
                // PIN rows show no title, only the fixed PIN message and the account name.
                tvAccountTitle.visibility = View.GONE
                tvAccountContent.text = context.getText(R.string.rv_pin_account_msg)
                tvAccountName.text = mData!![position].name
            }
        } else if (getItemViewType(position) == TYPE_RECONNECT) {
            (holder as MessageViewHolder).run {
                val account = mData!![position]
                tvAccountTitle.visibility = View.VISIBLE
                tvAccountTitle.text = context.getText(R.string.rv_account_reconnect_title)
                tvAccountContent.text = context.getText(R.string.rv_account_reconnect_msg)
                tvAccountName.text = account.name
            }
        }
    }

    /**
     * Stopping here pairs with start() in onBindViewHolder, so a recycled account row does not
     * keep updating.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AccountViewHolder) {
            holder.totpView.stop()
        }
    }

    /**
     * The checks run in a fixed order, so an account with both hasPin and isReconnect true is
     * shown as TYPE_PIN.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData != null) {
            if (mData!![position].hasPin) {
                TYPE_PIN
            } else if (mData!![position].isReconnect) {
                TYPE_RECONNECT
            } else {
                TYPE_ACCOUNT
            }
        } else 0
    }

    override fun getItemCount(): Int {
        return if (mData == null) 0 else mData!!.size
    }

    /**
     * The list is stored as given and every row is rebound. Passing null empties the adapter.
     */
    fun setData(newData: List<Account>?) {
        mData = newData
        notifyDataSetChanged()
    }

    /**
     * A full rebind lets onBindViewHolder show or hide the TOTP view on each visible account row.
     */
    fun setAmbientMode(ambient: Boolean) {
        isAmbientMode = ambient
        notifyDataSetChanged()
    }

    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAccountName: TextView = itemView.findViewById(R.id.tv_account_name)
        val tvUsername: TextView = itemView.findViewById(R.id.tv_username)
        val totpView: TOTPView = itemView.findViewById(R.id.tv_totp)
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAccountTitle: TextView = itemView.findViewById(R.id.tv_account_title)
        val tvAccountName: TextView = itemView.findViewById(R.id.tv_account_name)
        val tvAccountContent: TextView = itemView.findViewById(R.id.tv_account_content)
        /**
         * Used in onBindViewHolder to load the message and title strings.
         */
        val context: Context = itemView.context
    }

    companion object {
        /**
         * The types start at 1, so the 0 returned for a null list matches none of them.
         */
        private const val TYPE_ACCOUNT = 1
        private const val TYPE_PIN = 2
        private const val TYPE_RECONNECT = 3
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
