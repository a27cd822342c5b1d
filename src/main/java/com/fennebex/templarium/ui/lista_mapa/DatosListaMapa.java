/*
 * Plain data for one row of the map list: the ficha id, name, coordinates, phone, image path, and
 * the favourite and featured flags. It has only the default constructor, so every field starts
 * null or false until it is set.
 */
package com.fennebex.templarium.ui.lista_mapa;

public class DatosListaMapa{
	
	
	private int idFicha;
	private String nombre;
	private String latitud;
	private String longitud;
	private String telefono;
	private String imagenPath;
	private boolean esFavorito;
	private boolean destacado;
	
	public boolean isEsFavorito() {
		return esFavorito;
	}
	
	public boolean isDestacado() {
		return destacado;
	}
	public void setDestacado(boolean destacado) {
		this.destacado = destacado;
	}
	public int getIdFicha() {
		return idFicha;
	}
	public void setIdFicha(int idFicha) {
		this.idFicha = idFicha;
	}
	/**
	 * A phone made only of spaces still counts, since only null and length are checked.
	 */
	public boolean isTieneTelefono(){
		return telefono != null && telefono.length() > 0;
	}
	public boolean isTienePosicion(){
		return latitud != null && latitud.length() > 0 && longitud != null && longitud.length() > 0;
	}
	
	/**
	 * Reads the same esFavorito field as isEsFavorito.
	 */
	public boolean isFavorito(){
		return esFavorito;
	}
	
	public void setEsFavorito(boolean esFavorito) {
		this.esFavorito = esFavorito;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getLatitud() {
		return latitud.replace(String.valueOf('\u00a0'), " ").trim();
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud.replace(String.valueOf('\u00a0'), " ").trim();
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getImagenPath() {
		return imagenPath;
	}
	public void setImagenPath(String imagenPath) {
		this.imagenPath = imagenPath;
	}
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

}
