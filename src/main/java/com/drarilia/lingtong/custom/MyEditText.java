/*
 * Provides a text field that, as the user types, asks the Baidu suggestion search for place names
 * in the city from RegisterThreeActivity.getCity() and lists the returned keys below the field.
 * Typing triggers requestSuggestion, the asynchronous onGetSuggestionResult refills data, and
 * textInit filters data into arrayList, which backs the visible list. Picking an entry writes it
 * into the field and hides the list. The search object is destroyed on detach and recreated on
 * reattach.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.loginregister.RegisterThreeActivity;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class MyEditText extends LinearLayout implements OnGetSuggestionResultListener
{
	public EditText myEditText;
	private Context mContext;
	private List<String> data = new ArrayList<>();
	private ScrollViewListView insideListView;
	private List<String> arrayList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private SuggestionSearch mSuggestionSearch = null;
	private boolean mSearchReleased = false;
	private boolean skipNextSearch = false;
	private String strCity, strChar;
	private String strArea;

	public MyEditText(Context context, int padding, String area)
	{
		// Fields are assigned before inflation because the overridden addView, called at the end,
		// runs initListView, which reads mContext for the adapter and strArea for the initial
		// text.
		super(context);
		mContext = context;
		strArea = area;
		mSuggestionSearch = SuggestionSearch.newInstance();//初始化suggestion
		mSuggestionSearch.setOnGetSuggestionResultListener(this);//绑定OnGetSuggestionResultListener
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.edit, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public MyEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EditText getEditText()
	{
		return myEditText;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (mSearchReleased)
		{
			mSearchReleased = false;
			mSuggestionSearch = SuggestionSearch.newInstance();
			mSuggestionSearch.setOnGetSuggestionResultListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Releasing here and setting mSearchReleased lets onAttachedToWindow create a fresh
		// instance only when one was destroyed. While detached, onTextChanged finds null and sends
		// no request.
		if (mSuggestionSearch != null)
		{
			mSuggestionSearch.destroy();
			mSuggestionSearch = null;
			mSearchReleased = true;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		super.addView(child, params);
		// Every addView call rebinds the list, the field and the listeners to the new child's
		// views, so the child must contain areaListView and selectEditText.
		initListView(data, child);

	}

	private void initListView(final List<String> data, View v)
	{
		insideListView = (ScrollViewListView) v.findViewById(R.id.areaListView);
		myEditText = (EditText) v.findViewById(R.id.selectEditText);
		if(strArea!=null && !strArea.equals(""))
		{
			// This runs before the TextWatcher is attached, so the preset area text fills the
			// field without starting a search.
			myEditText.setText(strArea);
		}
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, arrayList);
		insideListView.setAdapter(adapter);
		insideListView.setVisibility(View.GONE);

		myEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// skipNextSearch skips exactly one search, the one triggered by setText after a list pick,
				// and then resets itself.
				if(!skipNextSearch)
				{
					strCity = RegisterThreeActivity.getCity();
					strChar = "" + s;
					if (mSuggestionSearch != null)
					{
						mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(strChar).city(strCity));
					}
				}
				else
				{
					skipNextSearch = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		myEditText.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.showSoftInput(myEditText, 0);
				}

			}
		});
		insideListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Without this flag, the picked text would start a new request and reopen the list
				// with fresh suggestions.
				skipNextSearch = true;
				String text = arrayList.get(position);
				myEditText.setText(text);
				// 更改光标到文本末尾
				myEditText.requestFocus();
				myEditText.setSelection(text.length());
				insideListView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds arrayList from the entries of data that contain text, and shows the list when one
	 * matches; for example, data ["Beijing West", "Beijing South"] with text "West" leaves one
	 * entry. With empty text and non-empty data, the list is hidden on the first pass and the loop
	 * stops. With empty data or no match, visibility stays as it was while the list empties.
	 */
	public void textInit(String text)
	{
		arrayList.clear();
		for (String str : data)
		{
			if (text.length() > 0)
			{

				if (str.contains(text))
				{
					insideListView.setVisibility(View.VISIBLE);
					arrayList.add(str);

				}
			}
			else
			{
				insideListView.setVisibility(View.GONE);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res)
	{
		if (res == null || res.getAllSuggestions() == null)
		{
			return;
		}
		else
		{
			List<SuggestionResult.SuggestionInfo> list = res.getAllSuggestions();
			if (null != list && !list.isEmpty())
			{
				int length = list.size();
				// data is replaced only when the result holds at least one suggestion. An empty
				// result leaves the previous keys, which textInit then filters again with the
				// latest typed text.
				if (!data.isEmpty())
				{
					data.clear();
				}

				for (int i = 0; i < length; i++)
				{
					String desc = list.get(i).key;
					data.add(desc);
				}
			}
			textInit(strChar);
		}
	}
}
