/*
 * Mutable bag of optional node attributes: scene and node ids, label, weight, title, description
 * and visibility. Every field is a boxed type and starts as null, so an unset value can be told
 * apart from zero, false or empty text. Setters accept null to clear a value.
 */
package com.aspose.threed;

final class NodeProperties {
    private Long sceneId;
    private Long nodeId;
    private String label;
    private Double weight;
    private String title;
    private String description;
    private Boolean visible;

    public final Long getSceneId() {
        return sceneId;
    }

    public final void setSceneId(Long value) {
        sceneId = value;
    }

    public final Long getNodeId() {
        return nodeId;
    }

    public final void setNodeId(Long value) {
        nodeId = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final Double getWeight() {
        return weight;
    }

    public final void setWeight(Double value) {
        weight = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String value) {
        description = value;
    }

    /**
     * Returns null when visibility was never set, and unboxing that null into a boolean throws
     * NullPointerException.
     */
    public final Boolean getVisible() {
        return visible;
    }

    public final void setVisible(Boolean value) {
        visible = value;
    }
}
