package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for Blaze3D's PoseStack: a stack of poses. */
public final class PoseStack {
    /** One pose. */
    public static final class Pose {
    }

    /**
     * Poses here hold no matrices, unlike Blaze3D's.
     */
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose());
    }

    public void popPose() {
        if (poses.size() > 1) poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void m_85849_() {
        popPose();
    }

    public Pose m_85850_() {
        return last();
    }
}
