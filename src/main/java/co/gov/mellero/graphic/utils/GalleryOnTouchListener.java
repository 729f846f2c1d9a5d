package co.gov.mellero.graphic.utils;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.gov.quaretor.sipsav4.R;

import java.util.List;

/**
 * Galería de pantallas en un ViewFlipper: un deslizamiento horizontal hacia la izquierda muestra la
 * siguiente pantalla y hacia la derecha la anterior. El contador de páginas se escribe en el
 * TextView.
 */
public class GalleryOnTouchListener implements View.OnTouchListener {

	/**
	 * Distancia horizontal mínima, en píxeles, para tomar el toque como deslizamiento.
	 */
	private static final float DISTANCIA_MINIMA = 50;

	private ViewFlipper flipper;
	private TextView paginas;
	private int total;
	/**
	 * Si es verdadero, después de la última pantalla sigue la primera y antes de la primera la
	 * última.
	 */
	private boolean circular;
	private float xInicial;

	private GalleryOnTouchListener(List<Integer> items, ViewFlipper flipper, TextView paginas, boolean circular) {
		this.flipper = flipper;
		this.paginas = paginas;
		this.total = items.size();
		this.circular = circular;

		LayoutInflater inflater = LayoutInflater.from(flipper.getContext());
		for (Integer imagen : items) {
			View item = inflater.inflate(R.layout.gallery_item, flipper, false);
			((ImageView) item.findViewById(R.id.gallery_item)).setImageResource(imagen);
			flipper.addView(item);
		}
		mostrarPagina();
	}

	public static GalleryOnTouchListener getInstance(List<Integer> items, ViewFlipper flipper, TextView paginas,
			boolean circular) {
		return new GalleryOnTouchListener(items, flipper, paginas, circular);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInicial = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float distancia = event.getX() - xInicial;
			int actual = flipper.getDisplayedChild();
			if (distancia < -DISTANCIA_MINIMA && (circular || actual < total - 1)) {
				flipper.setInAnimation(flipper.getContext(), R.anim.go_next_in);
				flipper.setOutAnimation(flipper.getContext(), R.anim.go_next_out);
				flipper.showNext();
			} else if (distancia > DISTANCIA_MINIMA && (circular || actual > 0)) {
				flipper.setInAnimation(flipper.getContext(), R.anim.go_prev_in);
				flipper.setOutAnimation(flipper.getContext(), R.anim.go_prev_out);
				flipper.showPrevious();
			}
			mostrarPagina();
			break;
		default:
			break;
		}
		return true;
	}

	private void mostrarPagina() {
		paginas.setText(flipper.getContext().getString(R.string.str_pages, flipper.getDisplayedChild() + 1, total));
	}
}
