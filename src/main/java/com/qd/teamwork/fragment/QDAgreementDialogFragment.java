/*
 * Presents a dialog that shows a local HTML policy page in a web view and reports whether the user
 * agrees or disagrees. onCreateView inflates and sizes the window, and onViewCreated stores the
 * view references. onActivityCreated runs later, chooses the page by device locale and wires both
 * buttons. Each button closes the dialog first and then notifies the listener if one is set.
 */
package com.qd.teamwork.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;
import com.sysatix.meetingApp.utils.X5WebView;

import java.util.Locale;

import unnamed.MultiClickListener;

public class QDAgreementDialogFragment extends DialogFragment
{
	public TextView disagreeView;
	public TextView agreeView;
	public X5WebView webView;
	/**
	 * May stay null; the buttons then only close the dialog.
	 */
	public AgreementListener listener;

	public static interface AgreementListener
	{
		void onDisagree();
		void onAgree();
	}

	public void setListener(AgreementListener listener)
	{
		this.listener=listener;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		Locale locale=Locale.getDefault();
		String language=locale.getLanguage().toLowerCase();
		String country=locale.getCountry().toLowerCase();
		String displayCountry=locale.getDisplayCountry();
		// Language and country are compared ignoring case. For zh, the Traditional page loads when
		// the display country name equals the literal or the country code is tw or hk; otherwise
		// the default page loads. Any language other than zh, en, th or vi loads no page, so the
		// web view stays empty.
		if (language.equalsIgnoreCase("zh"))
		{
			if (displayCountry.equalsIgnoreCase("中國") || country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk"))
			{
				webView.loadUrl("file:///android_asset/policy_zh-TW.html");
			}
			else
			{
				webView.loadUrl("file:///android_asset/policy.html");
			}
		}
		else if (language.equalsIgnoreCase("en"))
		{
			webView.loadUrl("file:///android_asset/policy_en.html");
		}
		else if (language.equalsIgnoreCase("th"))
		{
			webView.loadUrl("file:///android_asset/policy_th.html");
		}
		else if (language.equalsIgnoreCase("vi"))
		{
			webView.loadUrl("file:///android_asset/policy_vi.html");
		}
		
		agreeView.setOnClickListener(new MultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				// The dialog is dismissed before the callback, so the listener runs while the
				// dialog is already closing.
				dismiss();
				if(listener!=null)
				{
					listener.onAgree();
				}
			}
		});
		
		disagreeView.setOnClickListener(new MultiClickListener()
		{
			@Override
			public void onMultiClick(View v)
			{
				dismiss();
				if(listener!=null)
				{
					listener.onDisagree();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Outside taps do not close the dialog, so the user must choose one of the two buttons.
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.fragment_agreenment, container, false);
		Window window = getDialog().getWindow();
		window.setBackgroundDrawableResource(R.color.colorTransparent);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		
		Display display = window.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		
		window.setWindowAnimations(R.style.PauseDialogAnimation);
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (point.x * 0.8);
		// The window takes 80% of the display width and 70% of its height, so 1080 by 2340 px
		// gives 864 by 1638 px.
		lp.height = (int) (point.y * 0.7);
		
		window.setAttributes(lp);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Kept in fields because onActivityCreated uses them after this method returns.
		agreeView = view.findViewById(R.id.tv_agree);
		disagreeView = view.findViewById(R.id.tv_disagree);
		webView = view.findViewById(R.id.web_view);
	}
}
