/*
 * A flat-interest loan calculator screen that works out whichever of EMI, loan amount, interest
 * rate or term is not entered, using the other three. A radio button picks the unknown through
 * changeOption, which records it in curoption, disables that field and clears everything. The
 * Calculate button goes through startCalculation to one calculate method per mode. That method
 * parses and validates the fields and stores amount, interest, years, months and emi in shared
 * fields. updateForDetails then builds month and year schedules and totalinterest from them, and
 * displayResult shows the totals.
 */
package com.ixsanex.connexion

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import java.text.DecimalFormat
import kotlin.math.ceil

/**
 * Activity holding both the input widgets and the state of the last calculation, so every method
 * here reads and writes the same fields instead of passing values along.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Input fields; the one matching the current mode is disabled and filled in by the
     * calculation.
     */
    lateinit var etEmi: EditText
    lateinit var etYear: EditText
    lateinit var etMonth: EditText
    lateinit var etInterest: EditText
    lateinit var etAmount: EditText
    lateinit var text_emi: TextView
    lateinit var text_emititle: TextView
    lateinit var text_totalinterest: TextView
    lateinit var text_roundingdigits: TextView
    lateinit var text_roundedemi: TextView
    lateinit var text_totalamount: TextView
    lateinit var resultlayout: LinearLayout
    lateinit var extraoptionlayout: LinearLayout
    lateinit var roundedemilayout: LinearLayout
    private lateinit var radio_emi: RadioButton
    lateinit var radio_amount: RadioButton
    private lateinit var radio_interest: RadioButton
    private lateinit var radio_period: RadioButton
    /**
     * Private store that keeps the interest-period spinner choice across launches under the key
     * "FlatInterestSpinner".
     */
    lateinit var preferences: SharedPreferences
    /**
     * Schedule tables rebuilt by updateForDetails: a header row followed by one map per year, with
     * columns keyed "one" to "five".
     */
    lateinit var yearlist: ArrayList<HashMap<*, *>>
    /**
     * Same layout as yearlist, with one row per month instead of per year.
     */
    lateinit var monthlist: ArrayList<HashMap<*, *>>
    /**
     * Which value is being solved for: 0 amount, 1 interest, 2 period, 3 EMI; starts at 3 to match
     * the EMI radio being the initial mode.
     */
    private var curoption = 3
    /**
     * Rate as typed, in percent; it becomes a per-month fraction only in local variables,
     * depending on the spinner.
     */
    private var interest = 0.0
    private var amount = 0.0
    private var years = 0
    private var emi = 0.0
    private var months = 0
    private var totalinterest = 0.0
    /**
     * Rounding level copied from the rounding counter when Calculate is pressed: 0 none, 1 rounds
     * later EMIs to tens, 2 to hundreds.
     */
    private var digits = 0
    private lateinit var spInterest: Spinner
    /**
     * Java's DecimalFormat applies only the last grouping size, so 1234567 becomes "1,234,567",
     * and at most one fraction digit is kept.
     */
    var amountFormat: DecimalFormat = DecimalFormat("#,##,###.#")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Night mode is forced off before setContentView so the layout inflates with the light
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_main)
        try {
            preferences = getSharedPreferences("EMICalculator", MODE_PRIVATE)
            radio_emi = findViewById(R.id.emiradio)
            radio_period = findViewById(R.id.yearradio)
            radio_interest = findViewById(R.id.interestradio)
            radio_amount = findViewById(R.id.amountradio)
            etEmi = findViewById(R.id.emiET)
            etYear = findViewById(R.id.yearET)
            etMonth = findViewById(R.id.monthET)
            etInterest = findViewById(R.id.interestET)
            etAmount = findViewById(R.id.amountET)
            text_emi = findViewById(R.id.monthlyEmiTV)
            text_totalinterest = findViewById(R.id.totalinterestTV)
            text_totalamount = findViewById(R.id.totalamountTV)
            text_roundingdigits = findViewById(R.id.roundingdigitTV)
            text_roundedemi = findViewById(R.id.remainingEmiTV)
            text_emititle = findViewById(R.id.monthlyEmiTitleTV)
            roundedemilayout = findViewById(R.id.allmonthemi)
            spInterest = findViewById(R.id.spInterest)
            val  items=arrayOf("Yearly","Monthly");
            val adapter= ArrayAdapter(this, android.R.layout.simple_spinner_item,items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spInterest.setAdapter(adapter)
            // Restores the saved spinner position; 0 ("Yearly") is used when nothing has been
            // saved yet.
            spInterest.setSelection(preferences.getInt("FlatInterestSpinner", 0))
            spInterest.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                ) {
                    // Every selection change is saved at once, so the next launch starts on the
                    // same choice.
                    preferences.edit().putInt("FlatInterestSpinner", position).apply()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
            // Reformats the amount and EMI fields with grouping separators as the user types
            val watcher: TextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    try {
                        // One watcher serves both fields, so hash codes are compared to decide
                        // which field's text changed.
                        if(s.hashCode() ==etAmount.getText().hashCode()) {
                            // Text with a decimal point is left as typed so the fraction can
                            // be entered.
                            if (etAmount.text.length > 0 && !etAmount.text.contains(".")) {
                                // The listener is removed before setText, because setText would
                                // otherwise call afterTextChanged again and reformat without end.
                                etAmount.removeTextChangedListener(this)
                                etAmount.setText(
                                    amountFormat.format(
                                        etAmount.text.toString().replace(",", "").toDouble()
                                    )
                                )
                                // setText puts the cursor at the start, so it is moved back to the
                                // end for continued typing.
                                etAmount.setSelection(etAmount.text.length)
                                // Re-attached only after the formatted text and cursor are in
                                // place.
                                etAmount.addTextChangedListener(this)
                            }
                        }
                        else
                        if(s.hashCode() ==etEmi.getText().hashCode()) {
                            if (etEmi.text.length > 0 && !etEmi.text.contains(".")) {
                                etEmi.removeTextChangedListener(this)
                                etEmi.setText(
                                    amountFormat.format(
                                        etEmi.text.toString().replace(",", "").toDouble()
                                    )
                                )
                                etEmi.setSelection(etEmi.text.length)
                                etEmi.addTextChangedListener(this)
                            }
                        }
                          } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            etAmount.addTextChangedListener(watcher)
            etEmi.addTextChangedListener(watcher)
            resultlayout = findViewById(R.id.result_layout)
            extraoptionlayout = findViewById(R.id.result_extra)
            // Each radio only switches mode when it is not already the current one, so tapping the
            // checked radio does not wipe the inputs.
            radio_emi.setOnClickListener(View.OnClickListener { if (curoption != 3) changeOption(3) })
            radio_amount.setOnClickListener(View.OnClickListener { if (curoption != 0) changeOption(0) })
            radio_interest.setOnClickListener(View.OnClickListener { if (curoption != 1) changeOption(1) })
            radio_period.setOnClickListener(View.OnClickListener { if (curoption != 2) changeOption(2) })
            findViewById<View>(R.id.btnCalculate).setOnClickListener(View.OnClickListener {
                startCalculation()
            })
            // Reset returns to EMI mode, which also clears every field and hides the results
            // through changeOption.
            findViewById<View>(R.id.btnReset).setOnClickListener(View.OnClickListener { changeOption(3) })
            findViewById<View>(R.id.plusbutton).setOnClickListener(View.OnClickListener {
                // The counter text is the only store of the rounding level until startCalculation
                // copies it into digits.
                var noofdigits = text_roundingdigits.getText().toString().toInt()
                // Plus stops at 2 and minus stops at 0, keeping the level within the three cases
                // updateForDetails and displayResult handle.
                if (noofdigits < 2) {
                    noofdigits += 1
                }
                text_roundingdigits.setText(noofdigits.toString())
            })
            findViewById<View>(R.id.minusbutton).setOnClickListener(View.OnClickListener {
                var noofdigits = text_roundingdigits.getText().toString().toInt()
                if (noofdigits > 0) {
                    noofdigits -= 1
                }
                text_roundingdigits.setText(noofdigits.toString())
            })
            findViewById<View>(R.id.btnShare).setOnClickListener(View.OnClickListener {
                try {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    // Uses the values of the last calculation, or zeros after inputs were cleared;
                    // interest and total interest are not passed through amountFormat.
                    share.putExtra(
                            Intent.EXTRA_TEXT, "Loan Amount = *" + amountFormat.format(amount) + "*\nInterest Rate = *" + interest + "%" +
                            "*\nTerm = *" + years + "* Year(s) *" + months + "* Month(s) " +
                            "\nEMI = *" + amountFormat.format(emi) + "*" + "\nTotal Interest = *" + totalinterest + "*" +
                            "\nTotal Amount = *" + amountFormat.format(totalinterest + amount) + "*"
                    )
                    // Hands the plain-text summary to whatever app the system offers for
                    // ACTION_SEND; a failure is only logged.
                    startActivity(share)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
    /**
     * Entry point for the Calculate button: hides the keyboard, reads the rounding level and
     * dispatches on curoption.
     */
    private fun startCalculation() {
        try {
            val view = this.currentFocus
            if (view != null) {
                val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // Kept in its own try so a failure while hiding the keyboard does not stop the
                // calculation.
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // digits must be set before the calculate method runs, since updateForDetails and
            // displayResult read it.
            digits = text_roundingdigits.getText().toString().toInt()
            when (curoption) {
                0 -> calculateAmount()
                1 -> calculateInterest()
                2 -> calculatePeriod()
                3 -> calculateEMI()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Solves for the monthly EMI from amount, rate and term, then fills the EMI field and the
     * results. Missing fields get an error or a toast and nothing is calculated; unparseable text
     * ends in the NumberFormatException catch.
     */
    private fun calculateEMI() {
        try {
            if (etAmount.text.toString().isEmpty()) etAmount.error =
                "Enter the Loan amount" else if (etInterest.getText()
                            .toString().isEmpty()
            ) etInterest.error = "Enter the Interest rate (%)" else {
                // Either term field may be left empty, and the empty one counts as 0, but not
                // both.
                if (etYear.text.toString().isEmpty() && etMonth.text.toString().isEmpty()) {
                    Toast.makeText(this, "Enter the Period", Toast.LENGTH_SHORT).show()
                    return
                }
                // Rate has no comma stripping, so "1,5" fails to parse and is caught below.
                interest = etInterest.text.toString().trim().toDouble()
                years = 0
                if (etYear.text.toString().isNotEmpty()) years =
                    etYear.getText().toString().toInt()
                months = 0
                if (etMonth.text.toString().isNotEmpty()) months =
                    etMonth.getText().toString().toInt()
                // Commas from the watcher's grouping are removed before parsing, so "1,00,000"
                // reads as 100000.
                amount = etAmount.text.toString().replace(",", "").trim().toDouble()
                val period = (years * 12 + months).toDouble()
                // Spinner position 0 ("Yearly") turns an annual percent into a monthly fraction:
                // 12 gives 0.01; "Monthly" just divides by 100.
                val interestrate = if (spInterest.selectedItemPosition == 0) interest / 1200 else interest / 100
                // Accepted: amount in (0, 1e10), rate in (0, 100], and term from 1 to 360 months.
                // The first matching message in the chain below is shown and then the method
                // returns.
                if (!(amount < 1e10 && amount > 0.0 && interest > 0.0 && interest <= 100 && period > 0 && period / 12 <= 30)) {
                    if (amount == 0.0) etAmount.error =
                        "Loan Amount should not be Zero" else if (amount > 9999999999.0) etAmount.error =
                        "Loan Amount should not exceed Rs. 9,99,99,99,999.00" else if (interest == 0.0) etInterest.error =
                        "Annual Interest Rate should not be zero" else if (interest > 100) etInterest.error =
                        "Annual Interest Rate should not exceed 100%" else if (period < 1) Toast.makeText(
                            this,
                            "Term should be atleast a month",
                            Toast.LENGTH_SHORT
                    ).show() else if (period / 12 > 30) Toast.makeText(
                            this,
                            "Term should not exceed 30 Years",
                            Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Flat rate: equal share of the principal plus interest on the full principal
                emi = amount * interestrate + amount / period
                try {
                    // Example: 100000 at 12% yearly over 12 months gives 100000 × 0.01 + 100000 /
                    // 12 = 9333.33 per month.
                    etEmi.setText(amountFormat.format(emi))
                    displayResult(updateForDetails(interestrate))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Solves for the term as a count of whole months from EMI, amount and rate, writes it back as
     * years and months, then shows the schedule.
     */
    private fun calculatePeriod() {
        try {
            if (etEmi.text.toString().isEmpty()) etEmi.setError("Enter the EMI amount") else if (etAmount.getText()
                            .toString().isEmpty()
            ) etAmount.setError("Enter the Loan amount") else if (etInterest.getText()
                            .toString().isEmpty()
            ) etInterest.setError("Enter the Interest Rate") else {
                interest = etInterest.getText().toString().trim().toDouble()
                amount = etAmount.getText().toString().replace(",", "").trim().toDouble()
                emi = etEmi.getText().toString().replace(",", "").trim().toDouble()
                // Same yearly-or-monthly conversion as calculateEMI.
                val interestrate = if (spInterest.selectedItemPosition == 0) interest / 1200 else interest / 100
                // The term is unknown here, so only amount, rate and EMI are range-checked.
                if (!(amount < 1e10 && amount > 0.0 && interest > 0.0 && interest <= 100 && emi < 1e10 && emi > 0.0)) {
                    if (emi == 0.0) etEmi.setError("Monthly Repayment should not be Zero") else if (emi > 9999999999.0) etEmi.setError(
                            "Monthly Repayment should not exceed Rs. 9,99,99,99,999.00"
                    ) else if (amount == 0.0) etAmount.setError("Loan Amount should not be Zero") else if (amount > 9999999999.0
                    ) etAmount.setError("Loan Amount should not exceed Rs. 9,99,99,99,999.00") else if (interest < 1) etInterest.setError(
                            "Interest rate should not be zero"
                    ) else if (interest > 100) etInterest.setError("Interest rate should not exceed 100%")
                    return
                }
                // Principal repaid each month after the flat interest is taken out
                val monthlyPrincipal = emi - amount * interestrate
                // If the EMI does not exceed the monthly flat interest, the principal never falls,
                // so the method returns quietly before the loop.
                if (monthlyPrincipal <= 0.0) return
                var i = 0
                var remaining = amount
                // Count the months needed to repay the principal
                while (remaining > 0) {
                    // Counting down amounts to rounding amount / monthlyPrincipal up. For example,
                    // 100000 at 0.01 with EMI 10000 repays 9000 a month, so 100000 / 9000 ≈ 11.1
                    // gives 12 months.
                    remaining -= monthlyPrincipal
                    ++i
                }
                // 12 months is written as 1 year and 0 months; 14 would be 1 and 2.
                etYear.setText((i / 12).toString())
                etMonth.setText((i % 12).toString())
                // months takes the whole count; years stays at the 0 set by clearInputs when this
                // mode was chosen, so updateForDetails still sees the full term.
                months = i
                displayResult(updateForDetails(interestrate))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Solves for the rate from EMI, amount and term, writes it in the unit the spinner shows, then
     * shows the schedule.
     */
    private fun calculateInterest(){
        try {
            if (etEmi.text.toString().isEmpty()) etEmi.setError("Enter the EMI amount") else if (etAmount.getText()
                            .toString().isEmpty()
            ) etAmount.setError("Enter the Loan amount") else {
                if (etYear.text.toString().isEmpty() && etMonth.text.toString().isEmpty()) {
                    Toast.makeText(this, "Enter the Period", Toast.LENGTH_SHORT).show()
                    return
                }
                amount = etAmount.getText().toString().replace(",", "").trim().toDouble()
                emi = etEmi.getText().toString().replace(",", "").trim().toDouble()
                years = 0
                if (etYear.text.toString().isNotEmpty()) years =
                    etYear.getText().toString().toInt()
                months = 0
                if (etMonth.text.toString().isNotEmpty()) months =
                    etMonth.getText().toString().toInt()
                val period = (years * 12 + months).toDouble()
                if (!(amount < 1e10 && amount > 0.0 && period / 12 <= 30 && period > 0 && emi < 1e10 && emi > 0.0)) {
                    if (emi == 0.0) etEmi.setError("Monthly Repayment should not be Zero") else if (emi > 9999999999.0) etEmi.setError(
                            "Monthly Repayment should not exceed Rs. 9,99,99,99,999.00"
                    ) else if (amount == 0.0) etAmount.setError("Loan Amount should not be Zero") else if (amount > 9999999999.0
                    ) etAmount.setError("Loan Amount should not exceed Rs. 9,99,99,99,999.00") else if (period < 1) Toast.makeText(
                            this,
                            "Term should be atleast a month",
                            Toast.LENGTH_SHORT
                    ).show() else if (period / 12 > 30) Toast.makeText(
                            this,
                            "Term should not exceed 30 Years",
                            Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Total paid over the term; anything above the principal is flat interest.
                val periodtotal = emi * period
                var totalInterestPaid = 0.0
                if (periodtotal != 0.0) totalInterestPaid = periodtotal - amount
                // An EMI that would not even repay the principal gives negative interest, and the
                // method returns without showing anything.
                if (totalInterestPaid < 0) return
                // Interest part of each EMI: with EMI 9333.33, amount 100000 and 12 months, this
                // is 9333.33 − 8333.33 = 1000.
                val monthlyInterest = emi - amount / period
                // Per-month rate as a fraction: 1000 / 100000 = 0.01, shown as 12 under "Yearly"
                // or 1 under "Monthly".
                val res = monthlyInterest / amount
                // A monthly rate above 100% is rejected silently.
                if (res > 1) return
                try {

                    interest = if (spInterest.selectedItemPosition == 0) res * 1200 else res * 100
                    etInterest.setText(interest.toString())
                    // res is already the monthly fraction, which is what updateForDetails expects.
                    displayResult(updateForDetails(res))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the month and year schedules from amount, emi, years, months and digits, and
     * accumulates totalinterest. interestrate is the monthly fraction. Returns [EMI for later
     * months, first-month EMI], with the first-month value 0 when no rounding is on. If anything
     * throws, it returns [0, 0].
     */
    private fun updateForDetails(interestrate :Double): DoubleArray {
        try {
            val duration = (years * 12 + months).toDouble()
            // Number of year blocks to loop over, at least 1: 12 months gives 1, 13 gives 2.
            val totalyears = if (duration < 12) 1.0 else ceil(duration / 12)
            var balance = amount
            // Reset because the year loop adds to it, and displayResult and the share text read
            // the result.
            totalinterest = 0.0
            yearlist = ArrayList()
            monthlist = ArrayList()
            var firstMonthEmi: Double
            var remainder: Double
            var monthRow: HashMap<String, String>
            var yearRow: HashMap<String, String>
            // The first row of each list is a header with the same keys as the data rows.
            monthRow = HashMap()
            monthRow["one"] = "Month"
            monthRow["two"] = "Principal Paid (₹)"
            monthRow["three"] = "Interest Paid (₹)"
            monthRow["four"] = "Month End Balance (₹)"
            monthRow["five"] = "EMI (₹)"
            monthlist.add(monthRow)
            yearRow = HashMap()
            yearRow["one"] = "Year"
            yearRow["two"] = "Principal Paid (₹)"
            yearRow["three"] = "Interest Paid (₹)"
            yearRow["four"] = "Year End Balance (₹)"
            yearRow["five"] = "EMI (₹)"
            yearlist.add(yearRow)
            var yearInterest: Double
            // Flat interest is charged on the original principal every month, so this amount never
            // changes during the schedule.
            val interestAmount = amount * interestrate
            // Copy of emi that rounding may lower; it is returned so displayResult can replace emi
            // with it.
            var currentemi = emi
            firstMonthEmi = 0.0
            remainder = 0.0
            // Runs every month of every year block, including after the last month of the term;
            // the balance checks below end it early.
            for (year in 1..totalyears.toInt()) {
                yearInterest = 0.0
                var yearPrincipal = 0.0
                for (month in 1..12) {
                    var principalPaid: Double
                    // With rounding on, the first month carries the remainders so later EMIs are round
                    if (digits == 1 && year == 1 && month == 1) {
                        // Example, EMI 9333.33 over 12 months: remainder 3.33, so later EMIs are
                        // 9330.
                        remainder = currentemi % 10
                        // The first month pays all remainders together: 9333.33 + 3.33 × 11 =
                        // 9369.96, keeping the total paid the same.
                        firstMonthEmi = (currentemi + remainder * (duration - 1))
                        principalPaid = firstMonthEmi - interestAmount
                        // Lowered only after the first month's figures have used the unrounded
                        // value.
                        currentemi -= remainder
                    } else if (digits == 2 && year == 1 && month == 1) {
                        // Hundreds rounding: 9333.33 leaves 33.33, so later EMIs are 9300 and the
                        // first month is 9333.33 + 33.33 × 11 = 9699.96.
                        remainder = currentemi % 100
                        firstMonthEmi = (currentemi + remainder * (duration - 1))
                        principalPaid = firstMonthEmi - interestAmount
                        currentemi -= remainder
                    } else principalPaid = currentemi - interestAmount
                    // Principal is what is left of the EMI after flat interest, for example
                    // 9333.33 − 1000 = 8333.33.
                    balance -= principalPaid
                    yearInterest += interestAmount
                    yearPrincipal += principalPaid
                    monthRow = HashMap()
                    monthRow["one"] = month.toString()
                    monthRow["two"] = principalPaid.toString()
                    monthRow["three"] = interestAmount.toString()
                    monthRow["five"] = (interestAmount + principalPaid).toString()
                    // Balance is forced to 0 when it overshoots or when the term's last month is
                    // reached, which also clears small leftovers from rounding.
                    if (balance < 0 || ((year - 1) * 12 + month).toDouble() == duration) balance =
                        0.0
                    monthRow["four"] = balance.toString()
                    monthlist.add(monthRow)
                    // Stops the month loop once the loan is paid; the year row below is still
                    // added for the partial year.
                    if (balance == 0.0) {
                        break
                    }
                }
                yearRow = HashMap()
                yearRow["one"] = year.toString()
                yearRow["two"] = yearPrincipal.toString()
                yearRow["three"] = yearInterest.toString()
                yearRow["four"] = balance.toString()
                yearRow["five"] = (yearPrincipal + yearInterest).toString()
                // Total interest is interestAmount times the number of months listed: 1000 × 12 =
                // 12000 in the running example.
                totalinterest += yearInterest
                yearlist.add(yearRow)
                // Ends the year loop once paid off, so no empty year rows follow.
                if (balance == 0.0) break
            }
            return doubleArrayOf(currentemi, firstMonthEmi)
        } catch (e: Exception) {
        }
        return doubleArrayOf(0.0, 0.0)
    }

    /**
     * Solves for the principal from EMI, rate and term, fills the amount field, then shows the
     * schedule.
     */
    private fun calculateAmount(){
        try {
            if (etEmi.text.toString().isEmpty()) etEmi.setError("Enter the EMI amount") else if (etInterest.getText()
                            .toString().isEmpty()
            ) etInterest.setError("Enter the Interest rate (%)") else {
                if (etYear.text.toString().isEmpty() && etMonth.text.toString().isEmpty()) {
                    Toast.makeText(this, "Enter the Period", Toast.LENGTH_SHORT).show()
                    return
                }
                interest = etInterest.getText().toString().trim().toDouble()
                years = 0
                if (etYear.text.toString().isNotEmpty()) years =
                    etYear.getText().toString().toInt()
                months = 0
                if (etMonth.text.toString().isNotEmpty()) months =
                    etMonth.getText().toString().toInt()
                emi = etEmi.getText().toString().replace(",", "").trim().toDouble()
                val period = (years * 12 + months).toDouble()
                val interestrate = if (spInterest.selectedItemPosition == 0) interest / 1200 else interest / 100

                // No amount check here, since the amount is the result; the EMI, rate and term
                // limits match the other modes.
                if (!(interest > 0.0 && interest <= 100 && period / 12 <= 30 && period > 0 && emi < 1e10 && emi > 0.0)) {
                    if (emi == 0.0) etEmi.setError("Monthly Repayment should not be Zero") else if (emi > 9999999999.0) etEmi.setError(
                            "Monthly Repayment should not exceed Rs. 9,99,99,99,999.00"
                    ) else if (interest == 0.0) etInterest.setError("Annual Interest Rate should not be zero") else if (interest > 100) etInterest.setError(
                            "Annual Interest Rate should not exceed 100%"
                    ) else if (period < 1) Toast.makeText(
                            this,
                            "Term should be atleast a month",
                            Toast.LENGTH_SHORT
                    ).show() else if (period / 12 > 30) Toast.makeText(
                            this,
                            "Term should not exceed 30 Years",
                            Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                val totalpaid= emi * period
                // Reverses the flat EMI formula, EMI × n = P × (1 + n × r). For example, 9333.33 ×
                // 12 = 111999.96, and 111999.96 / 1.12 ≈ 99999.96.
                amount = totalpaid / (1 + (period * interestrate))
                try {
                    // Writing the field triggers the watcher, which reformats only when the
                    // formatted text has no decimal point.
                    etAmount.setText(amountFormat.format(amount))
                    displayResult(updateForDetails(interestrate))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the values from updateForDetails; rounded[0] is the EMI for later months and
     * rounded[1] is the first month's.
     */
    private fun displayResult(rounded: DoubleArray) {
        try {
            // With rounding on, the main EMI line shows the larger first-month figure and the
            // second line shows the rounded EMI for the other months.
            if (digits > 0) {
                roundedemilayout.setVisibility(View.VISIBLE)
                text_emititle.text = "1st Month EMI"
                text_roundedemi.text = amountFormat.format(rounded[0])
                text_emi.text = amountFormat.format(rounded[1])
            } else {
                roundedemilayout.setVisibility(View.GONE)
                text_emititle.text = "Monthly EMI"
                text_emi.text = amountFormat.format(rounded[0])
            }
            // emi is replaced by the rounded value, so the share text reports the later-month EMI,
            // not the first month's.
            emi = rounded[0]
            resultlayout.setVisibility(View.VISIBLE)
            extraoptionlayout.setVisibility(View.VISIBLE)
            text_totalinterest.text = amountFormat.format(totalinterest)
            Log.d("amount + totalinterest", amount.toString())
            // Total repaid is principal plus flat interest: 100000 + 12000 = 112000 in the running
            // example.
            text_totalamount.text = amountFormat.format(amount + totalinterest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the mode: every field is first re-enabled with the enabled background, then only
     * the field being solved is disabled. All inputs and results are then cleared.
     */
    private fun changeOption(pos: Int) {
        try {
            curoption = pos
            radio_amount.setChecked(false)
            radio_interest.setChecked(false)
            radio_period.setChecked(false)
            radio_emi.setChecked(false)
            // Backgrounds are reset along with the enabled flags, so the look follows the mode in
            // every case.
            etEmi.setBackgroundResource(R.drawable.enabled_edittext)
            etInterest.setBackgroundResource(R.drawable.enabled_edittext)
            etMonth.setBackgroundResource(R.drawable.enabled_edittext)
            etYear.setBackgroundResource(R.drawable.enabled_edittext)
            etAmount.setBackgroundResource(R.drawable.enabled_edittext)
            etMonth.setEnabled(true)
            etYear.setEnabled(true)
            etInterest.setEnabled(true)
            etAmount.setEnabled(true)
            etEmi.setEnabled(true)
            // pos uses the same codes as curoption; a value outside 0 to 3 leaves all fields
            // enabled and no radio checked.
            when (pos) {
                0 -> {
                    radio_amount.setChecked(true)
                    etAmount.setBackgroundResource(R.drawable.disabled_edittext)
                    etAmount.setEnabled(false)
                }
                1 -> {
                    radio_interest.setChecked(true)
                    etInterest.setBackgroundResource(R.drawable.disabled_edittext)
                    etInterest.setEnabled(false)
                }
                2 -> {
                    radio_period.setChecked(true)
                    etYear.setBackgroundResource(R.drawable.disabled_edittext)
                    etMonth.setBackgroundResource(R.drawable.disabled_edittext)
                    etMonth.setEnabled(false)
                    etYear.setEnabled(false)
                }
                3 -> {
                    radio_emi.setChecked(true)
                    etEmi.setBackgroundResource(R.drawable.disabled_edittext)
                    etEmi.setEnabled(false)
                }
            }
            // Clearing here means old values never carry over into a different mode.
            clearInputs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empties every field, zeroes the stored inputs and hides the results. The empty text does not
     * set off the watcher's reformat, because its length check fails.
     */
    private fun clearInputs() {
        try {
            etAmount.setText("")
            etYear.setText("")
            etMonth.setText("")
            etInterest.setText("")
            etEmi.setText("")
            // totalinterest and digits are left as they were; the next calculation sets both
            // again.
            years = 0
            months = 0
            amount = 0.0
            interest = 0.0
            emi = 0.0
            etAmount.error = null
            etYear.error = null
            etMonth.error = null
            etInterest.error = null
            etEmi.error = null
            // Results stay hidden until displayResult shows them again.
            resultlayout.setVisibility(View.GONE)
            extraoptionlayout.setVisibility(View.GONE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
