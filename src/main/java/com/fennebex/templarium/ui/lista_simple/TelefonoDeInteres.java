package com.fennebex.templarium.ui.lista_simple;

/**
 * One phone of interest: a ficha with name, description and phone number.
 */
public class TelefonoDeInteres {

	private int id;
	private String nombre;
	private String descripcion;
	private String telefono;

	public TelefonoDeInteres(int id, String nombre, String descripcion, String telefono) {
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.telefono = telefono;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getTelefono() {
		return telefono;
	}
}
