/*
 * Holds one ficha's fields for the detail screen as plain values, each with its own accessors and
 * no checks or conversion, so whatever a caller stores is returned unchanged. Fields left unset
 * stay null, or 0 for the int ones.
 */
package com.fennebex.templarium.util;

/**
 * Data of one ficha as loaded by the detail screen (DetallesFichaActivity.setLocale). Dates are
 * kept both as yyyyMMdd integers and as separate day, month (text) and year strings.
 */
public class DatosFicha {

	private int id;
	private String titulo;
	private String texto;
	private String imagen;
	/**
	 * Coordinates are kept as text, so a caller must parse them before using them as numbers;
	 * nothing here checks that they are valid.
	 */
	private String latitud;
	private String longitud;
	private String direccion;
	private String eMail;
	private String telefono;
	private String tipo;
	/**
	 * yyyyMMdd packs a date into one int whose numeric order matches calendar order, so fichas can
	 * be compared or sorted by comparing these values directly; 0 means the date was never set.
	 */
	private int fechaCompletaIni;
	private int fechaCompletaFin;
	/**
	 * The same start date split into pieces for display. Nothing keeps these in step with
	 * fechaCompletaIni, so callers must set both forms.
	 */
	private String anioIni;
	private String mesIni;
	private String diaIni;
	/**
	 * End-date pieces, likewise independent of fechaCompletaFin.
	 */
	private String anioFin;
	private String mesFin;
	private String diaFin;
	/**
	 * Times are free text, in whatever format the loader stores.
	 */
	private String horaIni;
	private String horaFin;
	private String lugar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public int getFechaCompletaIni() {
		return fechaCompletaIni;
	}

	public void setFechaCompletaIni(int fechaCompletaIni) {
		this.fechaCompletaIni = fechaCompletaIni;
	}

	public int getFechaCompletaFin() {
		return fechaCompletaFin;
	}

	public void setFechaCompletaFin(int fechaCompletaFin) {
		this.fechaCompletaFin = fechaCompletaFin;
	}

	public String getAnioIni() {
		return anioIni;
	}

	public void setAnioIni(String anioIni) {
		this.anioIni = anioIni;
	}

	public void setMesIni(String mesIni) {
		this.mesIni = mesIni;
	}

	public String getDiaIni() {
		return diaIni;
	}

	public void setDiaIni(String diaIni) {
		this.diaIni = diaIni;
	}

	public String getAnioFin() {
		return anioFin;
	}

	public void setAnioFin(String anioFin) {
		this.anioFin = anioFin;
	}

	public void setMesFin(String mesFin) {
		this.mesFin = mesFin;
	}

	public String getDiaFin() {
		return diaFin;
	}

	public void setDiaFin(String diaFin) {
		this.diaFin = diaFin;
	}

	public String getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(String horaIni) {
		this.horaIni = horaIni;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public String getLugar() {
		return lugar;
	}

	public void setLugar(String lugar) {
		this.lugar = lugar;
	}
}
