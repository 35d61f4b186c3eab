/*
 * A fixed area-code answer is parsed by RegionParser into lists of Region keyed by section. Its
 * "areas" list feeds a RegionAdapter, and the test checks the rows that come out of the entries.
 * It then binds row 1 into a holder and taps it, which must set the activity's result and finish
 * it. A second test shows that a refused answer, or an answer with no data, parses to null.
 */
package com.iqiyi.accountflow.region

import android.app.Activity
import android.app.Application
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.iqiyi.passportsdk.bean.Region
import com.iqiyi.passportsdk.response.RegionParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The area-code picker: the get_support_areacode answer goes through RegionParser (the parser
 * PassportRequests.loadAreaCodes sets), RegionAdapter shows each row as name and "+code", and a tap
 * hands the Region back as the activity result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegionPickerTest {

    /**
     * A success answer: code "A00000", with data holding hotareas, local and areas grouped under
     * key letters; only "areas" is read below.
     */
    private val answer = """
        {"code":"A00000","data":{
          "hotareas":[{"name":"中国大陆","acode":"86","init":"Z","rcode":"10000"}],
          "local":{"name":"中国大陆","acode":"86","init":"Z","rcode":"10000"},
          "areas":[
            {"key":"A","value":[{"name":"澳大利亚","acode":"61","init":"A","rcode":"10061"}]},
            {"key":"X","value":[{"name":"香港/Hong Kong","acode":"852","init":"X","rcode":"10852"}]}
          ]}}
    """.trimIndent()

    @Suppress("UNCHECKED_CAST")
    private fun parse(json: String) = RegionParser().parse(JSONObject(json)) as Map<String, List<Region>>?

    @Test
    fun rowsShowNameAndAreaCodeAndATapReturnsTheRegion() {
        // Two groups with one entry each give three rows here, because one entry holds two names
        // split by "/".
        val areas = parse(answer)!!["areas"]!!
        // "香港/Hong Kong" is one entry with two names, so it becomes two rows with one code.
        assertEquals(listOf("61", "852", "852"), areas.map { it.code })
        assertEquals(listOf("澳大利亚", "香港", "Hong Kong"), areas.map { it.name })

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The RecyclerView serves only as the parent for onCreateViewHolder; it is never laid out.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val adapter = RegionAdapter(activity)
        adapter.setRegions(areas)
        assertEquals(3, adapter.itemCount)

        val holder = adapter.onCreateViewHolder(list, 0)
        // Position 1 is the first of the two rows made from the two-name entry, so it shows code
        // 852 with the first name.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("香港", holder.regionName.text.toString())
        assertEquals("+852", holder.areaCode.text.toString())

        // The tap must set RESULT_OK, put the bound Region under "region" and finish the activity.
        holder.contentLayout.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getParcelableExtra<Region>("region")!!
        assertEquals("852", picked.code)
        assertEquals("香港", picked.name)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedAnswerGivesNoList() {
        // A code other than "A00000" gives null, and so does "A00000" with no data.
        assertNull(parse("""{"code":"P00001","msg":"error"}"""))
        assertNull(parse("""{"code":"A00000"}"""))
    }
}
