/*
 * Robolectric tests run the screens against a Backend bound to the port of the base URL.
 * Presenters are driven directly through FakeNet, which records each request and answers it on
 * demand. Network answers arrive from worker threads, so the screen tests wait with idleUntil,
 * which keeps draining the main looper until a condition holds.
 */
package com.ralreza.prototype

import android.app.Activity
import android.support.v4.app.*
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.news.haixingkx.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.hongbaogroups.*
import com.ralreza.prototype.hongbaolist.*
import com.ralreza.prototype.network.*
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import stubs.Backend
import java.net.URI
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        startApp(now()).rows().forEach(::println)
    }
}

@RunWith(RobolectricTestRunner::class)
class HongBaoGroupTest : HongBaoGroupContact.View {

    private val exceptions = ArrayList<Exception?>()

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        exceptions += exception
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {}

    @Test
    fun listsGroupsAndEntersThem() {
        val start = now()
        val list = startApp(start)
        // The remaining time shrinks while the test runs, so any offset from 0 to 30 seconds is
        // accepted; three seconds in, for example, the rows read Open (97s) and Closed (97s).
        assertTrue((0..30).any { d -> list.rows() == listOf("Open", "Closed").map { "$it (${100 - d}s)" } })
        val activity = list.context as FragmentActivity
        val shadow = shadowOf(activity)

        // Group 1 has no right record, so the tap opens the list screen with the group's bytes.
        list.performItemClick(list, 0, 0)
        idleUntil { shadow.peekNextStartedActivity() != null }
        val started = shadow.nextStartedActivity
        assertEquals(HongBaoListActivity::class.java.name, started.component!!.className)
        assertEquals(1, HongBaoGroup.parseFrom(started.getByteArrayExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)).id)

        val dialog = { activity.supportFragmentManager.findFragmentByTag("ReadTaskTipsDialog") as DialogFragment? }
        // Group 2 carries a default right that is not allowed, so each tap opens the dialog; btn1
        // only closes it, while btn2 also starts the reading tasks.
        for (button in listOf(R.id.btn1, R.id.btn2)) {
            list.performItemClick(list, 1, 1)
            idleUntil { dialog() != null }
            dialog()!!.dialog.findViewById<View>(button).performClick()
            idleMainLooper()
            assertNull(dialog())
            assertEquals(ReadTaskActivity::class.java.name.takeIf { button == R.id.btn2 }, shadow.nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun presenterSendsOnceReportsFailuresAndStopsAfterDetach() {
        val net = FakeNet()
        val presenter = HongBaoGroupPresenter(net, YHandler())
        presenter.attach(this)
        presenter.getGroupList()
        presenter.getGroupList()
        net.answer(0, 2, null)
        presenter.getGroupList()
        net.answer(1, 1, byteArrayOf(-1))
        presenter.getGroupList()
        presenter.detach()
        net.answer(2, 1, ByteArray(0))
        assertEquals(listOf(3, 2, "denied", true), listOf(net.requests.size, exceptions.size, exceptions[0]!!.message, exceptions[1] != null))
    }
}

@RunWith(RobolectricTestRunner::class)
class HongBaoListTest : HongBaoListContact.View {

    private val lists = ArrayList<List<HongBao>?>()

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        lists += hongBaoList
    }

    override fun onGetLatestHongBao(hongbao: HongBao?, exception: Exception?) {}

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {}

    private fun hongBao(id: Int, count: Int = 3) = HongBao.newBuilder().setId(id).setTitle("HB$id").setAmount(100).setCount(count).build()

    @Test
    fun pagesPollsAndGrabs() {
        val backend = startBackend()
        backend.hongBaos[7] = (1..12).map { hongBao(it) }.toMutableList()
        val list = launch { HongBaoListActivity.start(it, null, HongBaoGroup.newBuilder().setId(7).build()) }
        val titles = { list.rows().map { it?.substringBefore(':') } }
        // Ids 1 to 12 give a first page of the ten highest, 12 down to 3, followed by the footer's
        // null row.
        assertEquals((12 downTo 3).map { "HB$it" } + null, titles())

        // Row 10 is the footer button; clicking it loads the page below id 3.
        list.adapter.getView(10, null, list).performClick()
        idleUntil { list.adapter.count == 13 }
        assertEquals((12 downTo 1).map { "HB$it" } + null, titles())

        // Locks the same object as the server's handler, so the list never changes in the middle
        // of a request.
        synchronized(backend) { backend.hongBaos[7]!! += hongBao(13, 1) }
        // Advancing three seconds lets the poll runnable fire.
        idleMainLooper(3, SECONDS)
        idleUntil { list.adapter.count == 14 }
        assertEquals("HB13: 100 cents, 1 left", list.rows()[0])

        // With one share of 100, the first grab gets all 100 and leaves a count of 0, so the
        // second grab gets code 3.
        list.performItemClick(list, 0, 0)
        idleUntil { getTextOfLatestToast() == "Grabbed 100 cents" }
        list.performItemClick(list, 0, 0)
        idleUntil { getTextOfLatestToast() == "no shares left" }
    }

    @Test
    fun presenterPagesBelowLastIdSendsOnceAndStopsAfterDetach() {
        val net = FakeNet()
        val presenter = HongBaoListPresenter(net, YHandler())
        presenter.attach(this)
        val page = HongBao.HongBaoList.newBuilder().addItems(hongBao(9)).addItems(hongBao(8)).build().toByteArray()
        assertEquals(listOf(1, 0), listOf(presenter.getList(7, true), presenter.getList(7, false)))
        net.answer(0, 1, page)
        presenter.getList(7, false)
        net.answer(1, 1, page)
        presenter.getList(7, true)
        presenter.detach()
        net.answer(2, 1, page)
        assertEquals(listOf(0, 8, 0), net.requests.map { HongBaoListRequest.parseFrom(it.first).lastId })
        assertEquals(2, lists.size)
    }
}

@RunWith(RobolectricTestRunner::class)
class ReadTaskTest {
    @Test
    fun listsItemsOrShowsTheServersMessage() {
        val backend = startBackend()
        backend.items += ReadingItem.newBuilder().setTitle("First").build()
        val list = launch { ReadTaskActivity.start(it, null) }
        assertEquals(listOf("First"), list.rows())

        // Replacing the route makes the server answer code 5 with busy, which the screen shows as
        // a toast.
        backend.routes["reading/getItems"] = { backend.answer(5, "busy", null) }
        launch { ReadTaskActivity.start(it, null) }
        assertEquals("busy", getTextOfLatestToast())
    }
}

fun now() = (System.currentTimeMillis() / 1000).toInt()

/** Serves an open and a closed group and starts the app as the launcher would. */
fun startApp(start: Int): ListView {
    // Group 2 is built from the same builder, so it keeps the timestamp and adds a default right.
    val group = HongBaoGroup.newBuilder().setId(1).setName("Open").setTimestamp(start + 100)
    startBackend().groups += listOf(group.build(), group.setId(2).setName("Closed").setRight(QueryRightResponse.getDefaultInstance()).build())
    return launch { it.startActivity(it.packageManager.getLaunchIntentForPackage(it.packageName)) }
}

/**
 * Held so the next startBackend stops the old server before binding the same port again.
 */
private var backend: Backend? = null

fun startBackend(): Backend {
    backend?.stop()
    // Uses the port from the app's base_url so the app's requests reach this server.
    return Backend(URI(getApplication().getString(R.string.base_url)).port).also { backend = it }
}

/** Starts what start() asks for, as the system would, and waits for the screen's first answer. */
fun launch(start: (Activity) -> Unit): ListView {
    val host = buildActivity(Activity::class.java).get()
    start(host)
    // The bare host only records the start request; its intent is then used to build and set up
    // the real activity.
    val intent = shadowOf(host).nextStartedActivity
    val list = buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().findViewById<ListView>(android.R.id.list)
    // A toast also counts as the first answer, for screens whose request fails.
    idleUntil { list.adapter != null || getTextOfLatestToast() != null }
    return list
}

fun ListView.rows() = (0 until adapter.count).map { adapter.getItem(it)?.toString() }

/**
 * Tries 250 times, 20 ms apart, so it gives up after roughly five seconds.
 */
fun idleUntil(done: () -> Boolean) {
    repeat(250) {
        idleMainLooper()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/**
 * Cancel does nothing here, so answers given after detach still reach the presenter's callback.
 */
class FakeNet : NetModel("") {
    val requests = ArrayList<Pair<ByteArray?, NetCallback>>()

    override fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        requests += data to callback
        return Cancelable {}
    }

    /**
     * Always passes denied as the message; draining the main looper makes the view callback run
     * before this returns.
     */
    fun answer(i: Int, code: Int, data: ByteArray?) {
        requests[i].second.onSuccess(code, "denied", data, null)
        idleMainLooper()
    }
}
