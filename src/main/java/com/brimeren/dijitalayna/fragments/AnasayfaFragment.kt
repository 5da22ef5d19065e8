/*
 * Builds the home screen from shared state. onViewCreated sets up the stories row and registers
 * the fragment in BaseApplication's story-load listeners until onDestroyView, then shows the menu
 * tiles, fetching the menu first when the companion flag asks for it. The banners come from
 * MainActivity.bannerImageUris, filled from the server only while
 * BaseApplication.bannerInitialized is false. OnLoad rebuilds the stories row from
 * BaseApplication.stories whenever it is called.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.menu.NavigationMenuItem
import com.brimeren.dijitalayna.story.StoryPreference
import com.brimeren.dijitalayna.story.data.StoryModel
import com.brimeren.dijitalayna.story.screen.StoryPlayerActivity
import com.brimeren.dijitalayna.story.utils.OnStoriesLoadListener
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * The home screen: the selected user type's menu as tiles, the banner slider (the server's banners,
 * fetched once per login, else the built-in one) and the stories row.
 */
class AnasayfaFragment : BaseFragment(), OnStoriesLoadListener {
    override fun controller() = "001"
    override fun layoutRes() = R.layout.fragment_anasayfa
    override fun title() = "Ana Sayfa"

    /**
     * Kept as a field so that OnLoad can refill the same adapter when stories arrive after the
     * view was built.
     */
    private val storyAdapter = GroupAdapter<GroupieViewHolder>()

    class MenuTile(private val item: NavigationMenuItem) : Item() {
        override fun getLayout() = R.layout.listitem_menu

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_menu).setImageResource(item.GetIcon(viewHolder.itemView.context))
            viewHolder.itemView.findViewById<TextView>(R.id.txt_menu).text = item.menuName
            // A tap asks MainActivity to switch to the screen with this menu code, and does
            // nothing when the host is another activity.
            viewHolder.itemView.setOnClickListener { (it.context as? MainActivity)?.changeScreen(item.menuCode) }
        }
    }

    class BannerItem(private val uri: String) : Item() {
        override fun getLayout() = R.layout.listitem_banner

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            // The item layout's root view must itself be the ImageView, since it is cast directly.
            Glide.with(viewHolder.itemView).load(uri).into(viewHolder.itemView as ImageView)
        }
    }

    class StoryItem(private val story: StoryModel, private val index: Int) : Item() {
        override fun getLayout() = R.layout.listitem_story

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            Glide.with(viewHolder.itemView).load(story.PreviewImage).into(viewHolder.itemView.findViewById(R.id.img_story))
            viewHolder.itemView.findViewById<TextView>(R.id.txt_story).text = story.Title
            viewHolder.itemView.setOnClickListener {
                // The player reads this shared index to choose its story, so it is set before the
                // activity starts.
                StoryPreference.currentStoryIndex = index
                it.context.startActivity(Intent(it.context, StoryPlayerActivity::class.java))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the home screen keeps the main toolbar (name, role, profile) rather than a back toolbar
        (activity as? MainActivity)?.initToolbar()
        view.findViewById<RecyclerView>(R.id.rv_stories).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = storyAdapter
        }
        // Registered so that later story loads call OnLoad again. onDestroyView removes it, so the
        // list does not keep a fragment whose view is gone.
        BaseApplication.onStoriesLoadListenerList.add(this)
        // Shows any stories that are already loaded straight away.
        OnLoad()
        // The flag is cleared before the fetch, so one request causes one menu fetch, and isAdded
        // skips the tiles if the fragment has left before the answer arrives.
        if (refreshMenu) {
            refreshMenu = false
            (activity as? MainActivity)?.getUserMenu { if (isAdded) showMenu(view) }
        } else showMenu(view)
        // bannerInitialized is set after the first answer whether or not banners came, so the
        // server is asked only once. An empty or null answer leaves the existing bannerImageUris
        // as they were.
        if (BaseApplication.bannerInitialized) showBanners(view)
        else ApiRequests.sliderGetir(requireContext()) { banners ->
            if (!banners.isNullOrEmpty()) MainActivity.bannerImageUris = banners.map { it.uri }.toMutableList()
            BaseApplication.bannerInitialized = true
            if (isAdded) showBanners(view)
        }
    }

    override fun onDestroyView() {
        BaseApplication.onStoriesLoadListenerList.remove(this)
        super.onDestroyView()
    }

    /** Fills the tiles and gives the current user the menu items that notifications are checked against. */
    private fun showMenu(view: View) {
        // Each menu entry of the selected user type becomes one tile, in the order given.
        val items = SessionManager.getSelectedUserType(requireContext()).menu.map { NavigationMenuItem(it.kod, it.ad) }
        // Reassigned through SessionManager.currentUser so the change goes through its setter.
        // With no current user, the tiles still show.
        SessionManager.currentUser?.let {
            it.menuItems = items
            SessionManager.currentUser = it
        }
        view.findViewById<RecyclerView>(R.id.rv_menu).apply {
            // Three tiles per row.
            layoutManager = GridLayoutManager(context, 3)
            adapter = GroupAdapter<GroupieViewHolder>().apply { items.forEach { add(MenuTile(it)) } }
        }
    }

    private fun showBanners(view: View) {
        // A new adapter on each call, so repeated calls replace the pages instead of adding to
        // them.
        view.findViewById<ViewPager2>(R.id.vp_banner).adapter =
            GroupAdapter<GroupieViewHolder>().apply { MainActivity.bannerImageUris.forEach { add(BannerItem(it)) } }
    }

    override fun OnLoad() {
        // Cleared first so that a second load does not append duplicates. The indexes follow
        // BaseApplication.stories, so a tap opens the matching story.
        storyAdapter.clear()
        BaseApplication.stories.forEachIndexed { i, story -> storyAdapter.add(StoryItem(story, i)) }
    }

    companion object {
        /**
         * A companion flag that outlives the fragment, so setting it true makes the next home
         * screen fetch the user's menu again.
         */
        private var refreshMenu = false

        fun setRefreshMenu(refresh: Boolean) {
            refreshMenu = refresh
        }
    }
}
