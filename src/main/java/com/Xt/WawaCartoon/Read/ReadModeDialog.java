/*
 * Reading-mode picker: onCreate picks the mode checked at start, and clicks on a row or its button
 * change the mode and redraw the three checkmarks. OK either reports the choice as a result code
 * (type "1") or stores it as the default mode. Cancel closes without doing either.
 */
package com.Xt.WawaCartoon.Read;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtils;

/**
 * 阅读方式选择。
 * type "1"：阅读界面打开，确定后返回结果码 10 左右翻页、11 上下滑动、12 上下翻页；
 * type "2"/"3"：设置界面打开，确定后设置默认阅读方式 READ_MOAD(0 上下翻页、1 左右翻页、2 上下滑动)并保存到 data.data。
 */
public class ReadModeDialog extends Activity implements View.OnClickListener {
	/**
	 * Result codes the reader's host activity receives under request code 10; none equals
	 * RESULT_CANCELED or RESULT_OK.
	 */
	public static final int RESULT_HORIZONTAL = 10;
	public static final int RESULT_SLIDING = 11;
	public static final int RESULT_VERTICAL = 12;

	private String type;
	private int mode;
	private LinearLayout hLayout, vLayout, sLayout;
	private Button hBtn, vBtn, sBtn, okBtn, cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_way_activity);
		// The caller passes its kind in the Intent's type field, not in an extra;
		// ImageListFragmentBase sets "1".
		type = getIntent().getType();
		// 阅读界面打开时选中当前的阅读方式，设置界面打开时选中默认阅读方式
		if ("1".equals(type)) {
			mode = ConstantsUtil.READINGMOAD;
		} else {
			mode = ConstantsUtil.READ_MOAD;
		}
		// Any value outside 0..2 falls back to READ_VERTICAL; for example -1 shows the vertical
		// option checked.
		if (mode < 0 || mode > 2) {
			mode = ConstantsUtil.READ_VERTICAL;
		}

		hLayout = (LinearLayout) findViewById(R.id.check_layout_h);
		vLayout = (LinearLayout) findViewById(R.id.check_layout_v);
		sLayout = (LinearLayout) findViewById(R.id.check_layout_s);
		hBtn = (Button) findViewById(R.id.h_btn);
		vBtn = (Button) findViewById(R.id.v_btn);
		sBtn = (Button) findViewById(R.id.s_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);

		hLayout.setOnClickListener(this);
		vLayout.setOnClickListener(this);
		sLayout.setOnClickListener(this);
		hBtn.setOnClickListener(this);
		vBtn.setOnClickListener(this);
		sBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		setChecked();
	}

	/**
	 * Exactly one checkmark is full whenever mode equals one of the three constants.
	 */
	private void setChecked() {
		vBtn.setBackgroundResource(mode == ConstantsUtil.READ_VERTICAL ? R.drawable.read_check_full : R.drawable.read_check_null);
		hBtn.setBackgroundResource(mode == ConstantsUtil.READ_HORIZONTAL ? R.drawable.read_check_full : R.drawable.read_check_null);
		sBtn.setBackgroundResource(mode == ConstantsUtil.READ_SILIDING ? R.drawable.read_check_full : R.drawable.read_check_null);
	}

	@Override
	public void onClick(View v) {
		if (v == vLayout || v == vBtn) {
			mode = ConstantsUtil.READ_VERTICAL;
			setChecked();
		} else if (v == hLayout || v == hBtn) {
			mode = ConstantsUtil.READ_HORIZONTAL;
			setChecked();
		} else if (v == sLayout || v == sBtn) {
			mode = ConstantsUtil.READ_SILIDING;
			setChecked();
		} else if (v == okBtn) {
			if ("1".equals(type)) {
				if (mode == ConstantsUtil.READ_HORIZONTAL) {
					setResult(RESULT_HORIZONTAL);
				} else if (mode == ConstantsUtil.READ_SILIDING) {
					setResult(RESULT_SLIDING);
				} else {
					// Any mode other than horizontal or sliding is reported as vertical.
					setResult(RESULT_VERTICAL);
				}
			} else {
				// Both the in-memory default and the copy saved in data.data are updated.
				ConstantsUtil.READ_MOAD = mode;
				FileUtils.saveSerial2Local(this, Integer.valueOf(mode), "data.data");
			}
			// For non-reader callers no result is set, so they also get RESULT_CANCELED; the
			// effect is the stored mode.
			finish();
		} else if (v == cancelBtn) {
			// No setResult call, so a reader caller receives RESULT_CANCELED.
			finish();
		}
	}
}
