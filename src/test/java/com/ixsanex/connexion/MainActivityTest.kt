/*
 * Drives MainActivity's loan calculator under Robolectric by typing into its fields, clicking its
 * buttons and reading back views, toasts and the share intent. Each test gets a freshly launched
 * activity from start, and every click or spinner change is followed by idling the main looper so
 * that work the activity posted has finished before anything is checked. The radio buttons pick
 * which of amount, rate, term or EMI is computed, and fill supplies the other inputs and presses
 * Calculate. The expected figures all fit flat interest: amount × annual rate × years, spread
 * evenly over the months.
 */
package com.ixsanex.connexion

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = launchMain()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun radio(id: Int) = activity.findViewById<RadioButton>(id).isChecked
    private fun spinner() = activity.findViewById<Spinner>(R.id.spInterest)

    /**
     * Goes through setText, so any listener the activity attached to the field sees the change
     * just as it would see typing.
     */
    private fun type(id: Int, value: String) = field(id).setText(value)

    /**
     * performClick runs the click listener at once, and idling the main looper then runs anything
     * that listener posted, such as toasts or view updates.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every field is written on each call, with empty defaults, so values from an earlier fill
     * never carry into the next calculation.
     */
    private fun fill(amount: String = "", rate: String = "", years: String = "", months: String = "", emi: String = "") {
        type(R.id.amountET, amount)
        type(R.id.interestET, rate)
        type(R.id.yearET, years)
        type(R.id.monthET, months)
        type(R.id.emiET, emi)
        click(R.id.btnCalculate)
    }

    /**
     * Position 0 is the default "Yearly" basis, and the tests treat position 1 as a monthly rate.
     */
    private fun selectBasis(position: Int) {
        spinner().setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * nextStartedActivity takes the intent queued by the share click, so each call needs its own
     * click, and the !! fails the test if the intent has no text.
     */
    private fun sharedText(): String {
        click(R.id.btnShare)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        return sent.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    private fun assertTotals(interest: String, total: String) {
        assertTrue(shown(R.id.result_layout))
        assertEquals(interest, text(R.id.totalinterestTV))
        assertEquals(total, text(R.id.totalamountTV))
    }

    /**
     * In EMI mode the EMI field is the computed one, so it is disabled and drawn with the disabled
     * background, and no results show before Calculate.
     */
    @Test
    fun startsInEmiMode() {
        assertTrue(radio(R.id.emiradio))
        assertFalse(field(R.id.emiET).isEnabled)
        assertEquals(R.drawable.disabled_edittext, shadowOf(field(R.id.emiET).background).createdFromResId)
        assertFalse(shown(R.id.result_layout))
        assertFalse(shown(R.id.result_extra))
        assertEquals("0", text(R.id.roundingdigitTV))
        assertEquals("Yearly", spinner().selectedItem)
    }

    /**
     * 100,000 at 12% for 1 year gives 12,000 interest and 112,000 total, and 112,000 / 12 =
     * 9,333.33, shown with one decimal. At rounding 0 every month pays the same, so the per-month
     * breakdown stays hidden.
     */
    @Test
    fun emiModeDerivesEmiAndTotals() {
        fill(amount = "100000", rate = "12", years = "1")
        assertEquals("9,333.3", text(R.id.emiET))
        assertEquals("9,333.3", text(R.id.monthlyEmiTV))
        assertFalse(shown(R.id.allmonthemi))
        assertTotals("12,000", "112,000")
    }

    /**
     * Amount and rate faults appear as EditText errors, and term faults appear as toasts. 30 years
     * and 1 month is 361 months, one month past the limit.
     */
    @Test
    fun emiModeNamesTheFaultyInput() {
        fill(rate = "12", years = "1")
        assertEquals("Enter the Loan amount", field(R.id.amountET).error)
        fill(amount = "0", rate = "12", years = "1")
        assertEquals("Loan Amount should not be Zero", field(R.id.amountET).error)
        fill(amount = "10000000000", rate = "12", years = "1")
        assertEquals("Loan Amount should not exceed Rs. 9,99,99,99,999.00", field(R.id.amountET).error)
        fill(amount = "1000", rate = "0", years = "1")
        assertEquals("Annual Interest Rate should not be zero", field(R.id.interestET).error)
        fill(amount = "1000", rate = "101", years = "1")
        assertEquals("Annual Interest Rate should not exceed 100%", field(R.id.interestET).error)
        fill(amount = "1000", rate = "12")
        assertEquals("Enter the Period", ShadowToast.getTextOfLatestToast())
        fill(amount = "1000", rate = "12", years = "0")
        assertEquals("Term should be atleast a month", ShadowToast.getTextOfLatestToast())
        fill(amount = "1000", rate = "12", years = "30", months = "1")
        assertEquals("Term should not exceed 30 Years", ShadowToast.getTextOfLatestToast())
        assertFalse(shown(R.id.result_layout))
    }

    /**
     * 5,500 × 10 = 55,000 repaid, and 12% over 10/12 of a year is 10% of the amount, so the amount
     * is 55,000 / 1.1 = 50,000.
     */
    @Test
    fun amountModeDerivesLoanAmount() {
        click(R.id.amountradio)
        fill(rate = "12", months = "10", emi = "5500")
        assertEquals("50,000", text(R.id.amountET))
        assertTotals("5,000", "55,000")
    }

    /**
     * 5,000 interest on 50,000 over 10 months is 10% per 10/12 of a year, which is 12% yearly.
     * Recalculating on basis 1 expresses the same loan as 1.0 per month.
     */
    @Test
    fun interestModeDerivesRateOnSelectedBasis() {
        click(R.id.interestradio)
        fill(amount = "50000", months = "10", emi = "5500")
        assertEquals("12.0", text(R.id.interestET))
        assertTotals("5,000", "55,000")
        assertTrue(sharedText().contains("Interest Rate = *12.0%*"))
        selectBasis(1)
        click(R.id.btnCalculate)
        assertEquals("1.0", text(R.id.interestET))
    }

    /**
     * 60,000 at 6% accrues 300 a month, so 2,800n = 60,000 + 300n gives n = 24 months, shown as 2
     * years 0 months. In the second case interest is 10 a month on 1,000, so 93.5 − 10 = 83.5 goes
     * to principal, and 1,000 / 83.5 ≈ 11.98 is taken up to 12 months.
     */
    @Test
    fun periodModeDerivesTermKeepingTheAmount() {
        click(R.id.yearradio)
        fill(amount = "60000", rate = "6", emi = "2800")
        assertEquals("2", text(R.id.yearET))
        assertEquals("0", text(R.id.monthET))
        assertTotals("7,200", "67,200")
        assertTrue(sharedText().startsWith("Loan Amount = *60,000*"))
        // 83.5 a month repays 1,000 in 12 months, not 13.
        fill(amount = "1000", rate = "12", emi = "93.5")
        assertEquals("1", text(R.id.yearET))
        assertEquals("0", text(R.id.monthET))
    }

    @Test
    fun otherModesRefuseMissingOrImpossibleInputs() {
        click(R.id.amountradio)
        fill(rate = "12", years = "1")
        assertEquals("Enter the EMI amount", field(R.id.emiET).error)
        click(R.id.interestradio)
        fill(emi = "100", years = "1")
        assertEquals("Enter the Loan amount", field(R.id.amountET).error)
        // Twelve payments of 100 never repay 50,000.
        fill(amount = "50000", years = "1", emi = "100")
        assertFalse(shown(R.id.result_layout))
        click(R.id.yearradio)
        fill(amount = "60000", rate = "6", emi = "0")
        assertEquals("Monthly Repayment should not be Zero", field(R.id.emiET).error)
        // An EMI of 300 only pays the monthly interest on 60,000 at 6%.
        fill(amount = "60000", rate = "6", emi = "300")
        assertFalse(shown(R.id.result_layout))
    }

    /**
     * 1% on basis 1 gives the same EMI as 12% yearly. Each launchMain builds a new activity, and
     * its spinner shows the last chosen position, so the choice outlives the activity.
     */
    @Test
    fun basisReadsTheRateAndIsRemembered() {
        selectBasis(1)
        fill(amount = "100000", rate = "1", years = "1")
        assertEquals("9,333.3", text(R.id.emiET))
        assertEquals(1, launchMain().findViewById<Spinner>(R.id.spInterest).selectedItemPosition)
        selectBasis(0)
        assertEquals(0, launchMain().findViewById<Spinner>(R.id.spInterest).selectedItemPosition)
    }

    /**
     * Grouping is applied as digits are typed, and a trailing decimal point is kept. The EMI field
     * is tested only after switching to amount mode, because it is disabled in EMI mode.
     */
    @Test
    fun amountAndEmiAreGroupedAsTyped() {
        type(R.id.amountET, "1234567")
        assertEquals("1,234,567", text(R.id.amountET))
        field(R.id.amountET).append(".")
        assertEquals("1,234,567.", text(R.id.amountET))
        click(R.id.amountradio)
        type(R.id.emiET, "1234567")
        assertEquals("1,234,567", text(R.id.emiET))
        field(R.id.emiET).append(".")
        assertEquals("1,234,567.", text(R.id.emiET))
    }

    /**
     * Three plus clicks from "0" show "2". At that setting the later months pay 9,300, and 11 ×
     * 9,300 = 102,300 leaves 112,000 − 102,300 = 9,700 for the first month. After one minus the
     * figures are 11 × 9,330 = 102,630 and 9,370.
     */
    @Test
    fun roundingCarriesRemaindersIntoTheFirstMonth() {
        repeat(3) { click(R.id.plusbutton) }
        assertEquals("2", text(R.id.roundingdigitTV))
        fill(amount = "100000", rate = "12", years = "1")
        assertEquals("1st Month EMI", text(R.id.monthlyEmiTitleTV))
        assertEquals("9,700", text(R.id.monthlyEmiTV))
        assertEquals("9,300", text(R.id.remainingEmiTV))
        assertTrue(shown(R.id.allmonthemi))
        click(R.id.minusbutton)
        click(R.id.btnCalculate)
        assertEquals("9,370", text(R.id.monthlyEmiTV))
        assertEquals("9,330", text(R.id.remainingEmiTV))
        assertTotals("12,000", "112,000")
        repeat(2) { click(R.id.minusbutton) }
        assertEquals("0", text(R.id.roundingdigitTV))
    }

    /**
     * Switching mode disables the newly computed field, re-enables the others, clears the inputs
     * and hides the results. Clicking the mode that is already selected clears nothing, so the
     * typed 5 survives.
     */
    @Test
    fun switchingModeMovesTheComputedFieldAndClears() {
        fill(amount = "100000", rate = "12", years = "1")
        click(R.id.amountradio)
        assertTrue(radio(R.id.amountradio))
        assertFalse(radio(R.id.emiradio))
        assertFalse(field(R.id.amountET).isEnabled)
        assertTrue(field(R.id.emiET).isEnabled)
        assertEquals(R.drawable.disabled_edittext, shadowOf(field(R.id.amountET).background).createdFromResId)
        assertEquals("", text(R.id.interestET))
        assertFalse(shown(R.id.result_layout))
        type(R.id.interestET, "5")
        click(R.id.amountradio)
        assertEquals("5", text(R.id.interestET))
        click(R.id.yearradio)
        assertFalse(field(R.id.yearET).isEnabled)
        assertFalse(field(R.id.monthET).isEnabled)
        assertTrue(field(R.id.amountET).isEnabled)
        click(R.id.interestradio)
        assertFalse(field(R.id.interestET).isEnabled)
    }

    /**
     * Reset clears the fields and their errors and restores EMI mode's enabled states, even when
     * it is started from period mode.
     */
    @Test
    fun resetReturnsToEmiMode() {
        click(R.id.yearradio)
        fill(amount = "60000", rate = "6", emi = "2800")
        click(R.id.btnReset)
        assertTrue(radio(R.id.emiradio))
        assertFalse(field(R.id.emiET).isEnabled)
        assertTrue(field(R.id.yearET).isEnabled)
        assertEquals("", text(R.id.amountET))
        assertEquals("", text(R.id.yearET))
        assertNull(field(R.id.emiET).error)
        assertFalse(shown(R.id.result_layout))
    }

    /**
     * The exact string fixes the format, including Total Interest as the ungrouped 12000.0 and the
     * space before the EMI line.
     */
    @Test
    fun shareSendsTheCalculation() {
        fill(amount = "100000", rate = "12", years = "1")
        assertEquals(
            "Loan Amount = *100,000*\nInterest Rate = *12.0%*\nTerm = *1* Year(s) *0* Month(s) " +
                "\nEMI = *9,333.3*\nTotal Interest = *12000.0*\nTotal Amount = *112,000*",
            sharedText()
        )
    }
}
