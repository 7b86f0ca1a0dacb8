/*
 * Shows a push that asks the user to pick one of four symbols. The labels come from the
 * "push_symbols" extra, and tapping a button sends its label as the reply through processReply.
 * The deny button sends "denied". Without extras the activity finishes before any layout is set.
 */
package secureauth.android.token.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import secureauth.android.token.R

class PushSymbolAcceptActivity : PushAcceptBaseActivity() {

    /**
     * One listener serves all four buttons. The reply is the tapped button's current label, so it
     * matches whatever text the symbols array put there.
     */
    private val mSymbolClickListener = View.OnClickListener { v ->
        val button = v as Button
        processReply(button.text.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val bundle = intent?.extras
        if (bundle == null) {
            finish()
            return
        }

        setContentView(R.layout.activity_push_symbol_accept)

        // realm title
        findViewById<TextView>(R.id.realm_title).text = bundle.getString("push_application", "") // application

        val btnSymbol1 = findViewById<Button>(R.id.btn_symbol_1)
        val btnSymbol2 = findViewById<Button>(R.id.btn_symbol_2)
        val btnSymbol3 = findViewById<Button>(R.id.btn_symbol_3)
        val btnSymbol4 = findViewById<Button>(R.id.btn_symbol_4)

        // Labels are applied only when exactly four symbols arrive. With a missing array or any
        // other count, the buttons keep their layout text, and that text is what a tap would send.
        bundle.getStringArray("push_symbols")?.let { symbols ->
            if (symbols.size == 4) {
                btnSymbol1.text = symbols[0]
                btnSymbol2.text = symbols[1]
                btnSymbol3.text = symbols[2]
                btnSymbol4.text = symbols[3]
            }
        }

        btnSymbol1.setOnClickListener(mSymbolClickListener)
        btnSymbol2.setOnClickListener(mSymbolClickListener)
        btnSymbol3.setOnClickListener(mSymbolClickListener)
        btnSymbol4.setOnClickListener(mSymbolClickListener)

        // Deny uses the same reply string as the plain accept screen.
        findViewById<Button>(R.id.deny).setOnClickListener {
            processReply("denied")
        }

    }
}
