package com.fennebex.templarium.util;

/**
 * Plain holder for one statistics record. The setters store values without checks, and fechaHora
 * is a String with no enforced format.
 */
public class Estadistica {

    private String dispositivo;
    private int version;
    private String indicador;
    private String fechaHora;
    private String entidadTipo;
    private int entidadId;
    private int origenTipo;

    /**
     * @return the dispositivo
     */
    public String getDispositivo() {
        return dispositivo;
    }

    /**
     * @param dispositivo the dispositivo to set
     */
    public void setDispositivo(String dispositivo) {
        this.dispositivo = dispositivo;
    }

    /**
     * @return always 0
     */
    public int getVersion() {
        return 0;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return the indicador
     */
    public String getIndicador() {
        return indicador;
    }

    /**
     * @param indicador the indicador to set
     */
    public void setIndicador(String indicador) {
        this.indicador = indicador;
    }

    /**
     * @return the fechaHora
     */
    public String getFechaHora() {
        return fechaHora;
    }

    /**
     * @param fechaHora the fechaHora to set
     */
    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    /**
     * @return the origenTipo
     */
    public int getOrigenTipo() {
        return origenTipo;
    }

    /**
     * @param origenTipo the origenTipo to set
     */
    public void setOrigenTipo(int origenTipo) {
        this.origenTipo = origenTipo;
    }

    /**
     * @return the entidadTipo
     */
    public String getEntidadTipo() {
        return entidadTipo;
    }

    /**
     * @param entidadTipo the entidadTipo to set
     */
    public void setEntidadTipo(String entidadTipo) {
        this.entidadTipo = entidadTipo;
    }

    /**
     * @return the entidadId
     */
    public int getEntidadId() {
        return entidadId;
    }

    /**
     * @param entidadId the entidadId to set
     */
    public void setEntidadId(int entidadId) {
        this.entidadId = entidadId;
    }

}
