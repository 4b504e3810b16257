/*
 * Shows a swipeable pager of daily images for a year-long list of month and day names, opening on
 * today's page. When the view is created, a saved flag decides whether the list has one or two
 * adar sections. The names are resolved to drawable ids, and the day count since a fixed reference
 * date picks the starting page. The toolbar menu can step back or forward with wraparound, jump to
 * today or open a website. It can also flip the flag, which saves it and rebuilds the list,
 * adapter, today's index and the menu icon.
 */
package com.example.myapplication.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.MaterialToolbar
import com.draviza.myapplication.R
import com.draviza.myapplication.databinding.FragmentHomeBinding

import java.util.Calendar
import java.util.concurrent.TimeUnit

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Non-null access to the binding, valid only between onCreateView and onDestroyView; reading
     * it outside that window throws.
     */
    private val binding get() = _binding!!

    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: ZoomablePagerAdapter

    private var imageNames: List<String> = listOf()
    private var imageResIds: List<Int> = listOf()
    /**
     * Position of today's page in imageResIds, recomputed whenever the list length changes.
     */
    private var todayIndex: Int = 0
    /**
     * Whole days since the reference date, kept so todayIndex can be recomputed after a toggle
     * without redoing the date arithmetic.
     */
    private var days: Int = 0
    /**
     * Mirrors the saved "skipAdaru" preference; true drops the adaru section, giving 356 pages
     * instead of 386.
     */
    private var skipAdaru: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        // The list and today's index are built here because onViewCreated needs both to create the
        // adapter and set the first page.
        val prefs = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
        skipAdaru = prefs.getBoolean("skipAdaru", false)

        imageNames = generateImageNames(skipAdaru)
        imageResIds = imageNames.map { name ->
            resources.getIdentifier(name, "drawable", requireContext().packageName)
        }

        // Days elapsed since the reference date select today's image, cycling through the list
        val referenceDate = Calendar.getInstance().apply {
            set(2025, Calendar.JUNE, 27)
        }
        val today = Calendar.getInstance()
        // toDays truncates, so a partial day counts as zero.
        days = TimeUnit.MILLISECONDS.toDays(
            today.timeInMillis - referenceDate.timeInMillis
        ).toInt()
        // For example, 400 days with 356 images gives index 44, and with 386 images gives 14.
        todayIndex = days % imageResIds.size

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = ZoomablePagerAdapter(imageResIds.toTypedArray())
        viewPager = binding.viewPager
        viewPager.adapter = adapter
        // No animation, so the pager opens directly on today's page.
        viewPager.setCurrentItem(todayIndex, false)

        val toolbar = requireActivity().findViewById<MaterialToolbar>(R.id.topToolbar)
        toolbar.title = getString(R.string.title_home)

        // Passing viewLifecycleOwner removes this provider when the view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.top_nav_menu, menu)
                updateSkipIcon(menu)
            }

            override fun onMenuItemSelected(item: MenuItem): Boolean {
                val currentIndex = viewPager.currentItem
                return when (item.itemId) {
                    R.id.nav_previous -> {
                        // Adding the size before the modulo keeps the index non-negative, so from
                        // page 0 of 356 this goes to 355.
                        viewPager.setCurrentItem((currentIndex - 1 + imageResIds.size) % imageResIds.size, true)
                        true
                    }
                    R.id.nav_next -> {
                        // Wraps from the last page back to 0.
                        viewPager.setCurrentItem((currentIndex + 1) % imageResIds.size, true)
                        true
                    }
                    R.id.nav_today -> {
                        viewPager.setCurrentItem(todayIndex, true)
                        true
                    }
                    R.id.nav_skip_chevat -> {
                        // The flag is flipped and saved first, then every value derived from it is
                        // rebuilt from the new value.
                        skipAdaru = !skipAdaru
                        val prefs = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                        prefs.edit().putBoolean("skipAdaru", skipAdaru).apply()

                        imageNames = generateImageNames(skipAdaru)
                        imageResIds = imageNames.map { name ->
                            resources.getIdentifier(name, "drawable", requireContext().packageName)
                        }

                        // The list length changes between 356 and 386, so the pager gets a new
                        // adapter instead of reusing the old one, and today's page moves with it.
                        todayIndex = days % imageResIds.size
                        adapter = ZoomablePagerAdapter(imageResIds.toTypedArray())
                        viewPager.adapter = adapter
                        viewPager.setCurrentItem(todayIndex, false)

                        // Refreshes the skip item's icon and title on the toolbar menu to match
                        // the new flag.
                        updateSkipIcon(toolbar.menu)
                        val message = if (skipAdaru) {
                            "שנה פשוטה Année Simple"
                        } else {
                            "שנה מעוברת Année Embolismique"
                        }
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        true
                    }
                    R.id.nav_website -> {
                        // ACTION_VIEW lets the system choose an app that can open the web address.
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("https://hebrew-calendar.example")
                        }
                        startActivity(intent)
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner)

        // Tints the toolbar's navigation icon, if it has one, with the toolbar icon color.
        toolbar.navigationIcon?.setTint(
            ContextCompat.getColor(requireContext(), R.color.toolbar_icon)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    /**
     * Builds one name per day, the month prefix followed by the day number, such as tamouz1 to
     * tamouz29. The months before adar total 237 days and the three after total 89, so the list
     * has 356 names with skipAdaru and 386 without; list order sets page order.
     */
    private fun generateImageNames(skipAdaru: Boolean): List<String> {
        val months = listOf(
            "tamouz" to 29,
            "av" to 30,
            "elloul" to 29,
            "tishri" to 30,
            "heshvan" to 30,
            "kislev" to 30,
            "tevet" to 29,
            "chevat" to 30
        )

        val adarSection = if (skipAdaru) {
            listOf("adard" to 30)
        } else {
            listOf("adaru" to 30, "adard" to 30)
        }

        val allMonths = months + adarSection + listOf(
            "nissan" to 30,
            "iyar" to 29,
            "sivan" to 30
        )

        return allMonths.flatMap { (prefix, days) ->
            (1..days).map { "$prefix$it" }
        }
    }

    /**
     * The menu must contain nav_skip_chevat, which onCreateMenu inflates from top_nav_menu.
     */
    private fun updateSkipIcon(menu: Menu) {
        val skipItem = menu.findItem(R.id.nav_skip_chevat)
        skipItem.setIcon(
            if (skipAdaru) R.drawable.ic_skip_checked else R.drawable.ic_skip_unchecked
        )
        skipItem.title = if (skipAdaru) "🔄 Chana Mehouberete" else "↻ Chana Pochouta"
    }
}
