package com.aspose.threed;

/**
 * The 3D part's example. With no arguments it builds a small scene in code (a node with a mesh
 * and a material, and a camera) and prints its node tree; with one argument it also saves that
 * scene to the named file. With "input output" it opens the input and saves it as the output,
 * whose extension picks the format.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Scene scene;
        if (args.length >= 2) {
            scene = Scene.fromFile(args[0]);
        } else {
            scene = new Scene();
            LambertMaterial material = new LambertMaterial("red");
            material.setDiffuseColor(new Vector3(1, 0, 0));
            Node box = scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh(), material);
            box.getTransform().setTranslation(0, 1, 0);
            Node camera = scene.getRootNode().createChildNode("camera", new Camera("camera"));
            camera.getTransform().setTranslation(0, 2, 10);
        }
        print(scene.getRootNode(), "");
        if (args.length > 0) {
            String output = args[args.length - 1];
            scene.save(output);
            System.out.println("Saved " + output);
        }
    }

    private static void print(Node node, String indent) {
        System.out.println(indent + node);
        for (Node child : node.getChildNodes())
            print(child, indent + "  ");
    }
}
