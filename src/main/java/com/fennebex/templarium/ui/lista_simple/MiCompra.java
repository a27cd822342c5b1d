/*
 * Plain data holder for one purchase. The ficha id is fixed at construction; the name,
 * description, image url, price and code are set afterwards and stay null until their setters run.
 */
package com.fennebex.templarium.ui.lista_simple;

/**
 * One bolsa purchase of the user: the ficha it belongs to, its texts, image, price and code.
 */
public class MiCompra {

	/**
	 * Set only by the constructor and never changed, so it identifies the ficha for the object's
	 * whole life.
	 */
	private int idFicha;
	private String nombre;
	private String descripcion;
	private String urlimagen;
	private String precio;
	private String codigo;

	public MiCompra(int idFicha) {
		this.idFicha = idFicha;
	}

	public int getIdFicha() {
		return idFicha;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getUrlimagen() {
		return urlimagen;
	}

	public void setUrlimagen(String urlimagen) {
		this.urlimagen = urlimagen;
	}

	public String getPrecio() {
		return precio;
	}

	public void setPrecio(String precio) {
		this.precio = precio;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
}
