/*
 * Bundles a title, three strings and four Drawables into one mutable value object. The constructor
 * fills it, and paired getters and setters change it; none of them check or copy their arguments.
 */
package com.fennebex.templarium.util;

import android.graphics.drawable.Drawable;

public class PaginaAyuda {
	/**
	 * These fields have package access, so other classes in this package can read or assign them
	 * directly without going through the setters.
	 */
	String titulo, texto1, texto2, texto3;
	Drawable imagen_1, imagen_2_1, imagen_2_2, imagen_3;
	
	/**
	 * Arguments map to the fields in order: img1 to imagen_1, img2_1 and img2_2 to imagen_2_1 and
	 * imagen_2_2, and img3 to imagen_3. Null values are stored as given.
	 */
	public PaginaAyuda(String titulo, String texto1, String texto2, String texto3, Drawable img1, Drawable img2_1,  Drawable img2_2, Drawable img3){
		this.titulo = titulo;
		this.texto1 = texto1;
		this.texto2 = texto2;
		this.texto3 = texto3;
		imagen_1 = img1;
		imagen_2_1 = img2_1;
		imagen_2_2 = img2_2;
		imagen_3 = img3;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto1() {
		return texto1;
	}

	public void setTexto1(String texto1) {
		this.texto1 = texto1;
	}

	public String getTexto2() {
		return texto2;
	}

	public void setTexto2(String texto2) {
		this.texto2 = texto2;
	}

	public String getTexto3() {
		return texto3;
	}

	public void setTexto3(String texto3) {
		this.texto3 = texto3;
	}

	public Drawable getImagen_1() {
		return imagen_1;
	}

	public void setImagen_1(Drawable imagen_1) {
		this.imagen_1 = imagen_1;
	}

	public Drawable getImagen_2_1() {
		return imagen_2_1;
	}

	public void setImagen_2_1(Drawable imagen_2_1) {
		this.imagen_2_1 = imagen_2_1;
	}

	public Drawable getImagen_2_2() {
		return imagen_2_2;
	}

	public void setImagen_2_2(Drawable imagen_2_2) {
		this.imagen_2_2 = imagen_2_2;
	}

	public Drawable getImagen_3() {
		return imagen_3;
	}

	public void setImagen_3(Drawable imagen_3) {
		this.imagen_3 = imagen_3;
	}


	
}
