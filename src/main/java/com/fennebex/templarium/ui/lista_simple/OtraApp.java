package com.fennebex.templarium.ui.lista_simple;

/**
 * Another app of the maker, shown in the simple list and opened through its Android url.
 */
public class OtraApp {

	private int id;
	private String nombre;
	private String descripcion;
	private String url;

	public OtraApp(int id, String nombre, String descripcion, String url) {
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.url = url;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getUrl() {
		return url;
	}
}
