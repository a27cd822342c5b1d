/*
 * Holds an entry of a category-or-card list: id, title, icon, description and a type string. Only
 * getters are exposed, and copia builds a new instance from another one's values.
 */
package com.fennebex.templarium.util;

public class CategoriasYFichas {
	//Variables de clase
	int id_padre;
	String titulo;
	String icono;
	String descripcion;
	String tipo;
	
	public String getTipo(){
		return tipo;
	}
	public int getid_padre(){
		return id_padre;
	}
	
	public CategoriasYFichas(int ID,String t,String i,String d, String tipo){
		id_padre=ID;
		titulo=t;
		icono=i;
		descripcion=d;
		this.tipo = tipo;
	}
	
	public String getDescripcion(){
		return descripcion;
	}
	public String getTitulo() {
		return titulo;
	}

	/**
	 * Always returns -1, since no colour field exists in this type.
	 */
	public int getColor() {
		return -1;		
	}
	
	public String getIcono(){
		return icono;
	}
	
	public CategoriasYFichas copia(CategoriasYFichas cp){
		CategoriasYFichas c = new CategoriasYFichas(cp.getid_padre(), cp.getTitulo(), cp.getIcono(), cp.getDescripcion(), cp.getTipo());
		return c;
	}
}
