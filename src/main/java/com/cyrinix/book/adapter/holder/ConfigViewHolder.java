/*
 * Renders one settings row from a HashMap: the title plus a value shown as a rounded colour
 * swatch, a font-size label, or a check mark, chosen from config_value_text. One ImageView serves
 * as both swatch (background) and check (image), so each branch clears or hides what another may
 * have left on a recycled row. Title and value colours come from the theme at construction.
 */
package com.cyrinix.book.adapter.holder;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.book.R;

import java.util.HashMap;

public class ConfigViewHolder extends ItemViewHolder {
    private TextView tvTitle;
    private TextView tvValue;
    private ImageView ivValue;

    public ConfigViewHolder(View view) {
        super(view);

        tvTitle = (TextView) view.findViewById(R.id.config_title);
        tvValue = (TextView) view.findViewById(R.id.config_value_text);
        ivValue = (ImageView) view.findViewById(R.id.config_value_image);

        int color = getTextColor();
        tvTitle.setTextColor(color);
        tvValue.setTextColor(color);

        View vDivider = view.findViewById(R.id.v_divider);
        setDividerBackground(vDivider, 0);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setContent(Context context, HashMap config) {
        tvTitle.setText(config.get("config_title").toString().trim());
        // A missing key here makes toString throw NullPointerException.
        String valueText = config.get("config_value_text").toString().trim();

        // empty text means a color value, "sp" a font size, anything else a 0/1 check flag
        if (valueText.equals("")) {
            tvValue.setText("");
            ivValue.setImageDrawable(null);
            String colorText = config.get("config_value_color").toString().trim();
            // config_value_color must hold a decimal int such as -65536 (0xFFFF0000, opaque red);
            // other text throws NumberFormatException.
            setColorValue(context, Integer.parseInt(colorText));
        } else if (valueText.contains("sp")) {
            tvValue.setText(valueText);
            ivValue.setVisibility(View.INVISIBLE);
        } else {
            tvValue.setText("");
            ivValue.setBackground(null);
            // Text 0 clears the check and any other integer, such as 1, shows it; non-numeric text
            // throws NumberFormatException.
            setCheckValue(Integer.parseInt(valueText) != 0);
        }
    }

    private void setColorValue(Context context, int color) {
        // The same radius on all eight values rounds every corner, and the null inset and inner
        // radii give a solid shape.
        float radius = context.getResources().getDimension(R.dimen.item_config_value_radius);
        RoundRectShape roundRect = new RoundRectShape(new float[]{radius, radius, radius,
                radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setColor(color);
        ivValue.setBackground(shapeDrawable);
        ivValue.setVisibility(View.VISIBLE);
    }

    private void setCheckValue(boolean checked) {
        if (checked) {
            ivValue.setImageResource(R.drawable.config_check);
        } else {
            // The view stays visible but empty, so it keeps its space in the row.
            ivValue.setImageBitmap(null);
        }
        ivValue.setVisibility(View.VISIBLE);
    }
}
