/*
 * Runs a novel search screen. The user can submit a keyword with the keyboard's search action or
 * with the search button. Both paths hide the soft keyboard, trim the text and call the view
 * model's bookSearch only when at least two characters remain. Results come back through the
 * bookSearchResult observer, which replaces the hot layout with the result list, passes the data
 * to the adapter and sets the empty-state background. Tapping a result opens NovelDetailsActivity.
 * The observer and setBg dereference the adapter with !!, so the adapter must be created in
 * initData before the first result arrives.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel

import android.content.Intent
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityNovelSearchBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelSearchAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelSearchViewModel

class NovelSearchActivity :
    BaseActivity<ActivityNovelSearchBinding, NovelSearchViewModel>() {
    private val TAG = "NovelSearchActivity"
    /**
     * Taken from the App-wide instance on first access, not created for each activity.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Nullable because it is built in initData rather than at construction, and every later use
     * forces it with !!.
     */
    private var searchAdapter: NovelSearchAdapter? = null
    override fun getViewBinding(): ActivityNovelSearchBinding {
        return ActivityNovelSearchBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<NovelSearchViewModel> {
        return NovelSearchViewModel::class.java
    }

    override fun initObserver() {
        // Each result replaces the adapter's whole list and rebinds every row through
        // notifyDataSetChanged. The list is shown and the hot layout hidden even when the result
        // is empty, and in that case setBg shows the empty image.
        viewModel.bookSearchResult.observe(this) {
            LogUtil.d(TAG, "bookSearchResult: $it")
            binding.recyclerView.visibility = View.VISIBLE
            binding.hotLayout.visibility = View.GONE
            searchAdapter!!.setData(it)
            searchAdapter!!.notifyDataSetChanged()
            setBg()
        }

        // The error value is shown to the user as a toast.
        viewModel.errorState.observe(this) {
            LogUtil.d(TAG, "errorState: $it")
            ToastUtil.showMessage(it)
        }

        // Every branch is empty, so loading, success and error states do not change the UI here.
        viewModel.loadingState.observe(this) {
            when (it) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }
            }
        }
    }

    override fun initData() {
        binding.topView.title.text = "搜索"
        binding.topView.back.setOnClickListener { finish() }
        searchAdapter = NovelSearchAdapter(this)

        //创建垂直方向的管理器
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = searchAdapter
        //设置键盘中回车为搜索
        binding.searchEt.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding.searchEt.inputType = InputType.TYPE_CLASS_TEXT
        binding.searchEt.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search action. Any other action returns false, so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden using the search button's window token, which is the
                    // same window the text field is in.
                    imm.hideSoftInputFromWindow(
                        binding.search.getWindowToken(),
                        0
                    )
                    // The trim predicate removes every character up to and including a space from
                    // both ends. For example, " a " becomes "a" with length 1, which shows the
                    // toast, while " ab " becomes "ab" and starts a search.
                    val input = binding.searchEt.text.toString().trim { it <= ' ' }
                    if (input != "" && input.length > 1) {
                        viewModel.bookSearch(input)
                    } else {
                        Toast.makeText(this@NovelSearchActivity, "请输入至少两个关键字", Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
                return false
            }

        })
        // The search button repeats the editor-action path, using the clicked view's own window
        // token.
        binding.search.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                //隐藏软键盘
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0
                )
                val input = binding.searchEt.text.toString().trim { it <= ' ' }
                if (input != "" && input.length > 1) {
                    viewModel.bookSearch(input)
                } else {
                    Toast.makeText(this@NovelSearchActivity, "请输入至少两个关键字", Toast.LENGTH_SHORT).show()
                }
            }
        })
        searchAdapter!!.setOnItemClickListener(object : NovelSearchAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, bean: NovelData) {
                val intent = Intent(this@NovelSearchActivity, NovelDetailsActivity::class.java)
                // The detail screen receives the novel's id under the key "id".
                intent.putExtra("id", bean.id)
                startActivity(intent)
            }
        })
    }

    private fun setBg() {
        // dataBean must be non-null here. The caller has just filled it through setData.
        if (searchAdapter!!.dataBean!!.size > 0) {
            binding.bgImg.setImageResource(0)
        } else {
            binding.bgImg.setImageResource(R.drawable.ic_empty)
        }
    }


    override fun onResume() {
        super.onResume()
    }

}
