#version 150

// Sampler0: known-area mask (R coverage, G window fully known, B window fully unknown).
// Sampler1: tileable noise. The quad colour carries the parameters (see MapViewport.drawFog).
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

in vec2 maskUv;
flat in ivec4 params;

out vec4 fragColor;

void main() {
    vec4 mask = texture(Sampler0, maskUv);
    if (mask.g > 0.5) discard;

    float unitsPerPixel = 2.0 * exp2(float(params.a >> 4));
    bool fast = (params.a & 15) >= 4;
    bool cave = params.b >= 128;
    int cascade = (params.b >> 4) & 7;
    float blend = float(params.b & 15) / 16.0;

    // Noise is anchored to the world: one noise tile spans 8 snap spans of the mask origin.
    float snap = 64.0 * exp2(float(cascade + 1));
    vec2 noiseUv = (maskUv * 256.0 * unitsPerPixel / snap + vec2(params.rg / 32)) / 8.0;
    vec4 noise = mix(texture(Sampler1, noiseUv), texture(Sampler1, noiseUv * 0.5), blend);

    // Blur the coverage over a disc no wider than MapViewport.fogReach's blur.
    float known = mask.r;
    if (mask.b < 0.5) {
        float radius = 1.9 * max((cave ? 2.5 : (fast ? 7.0 : 16.8)) / unitsPerPixel, 1.0);
        float sum = mask.r;
        for (int i = 0; i < 12; i++) {
            float angle = float(i) * 2.39996 + noise.a * 6.28318;
            vec2 offset = vec2(cos(angle), sin(angle)) * sqrt((float(i) + 0.5) / 12.0) * radius;
            sum += texture(Sampler0, maskUv + offset / 256.0).r;
        }
        known = sum / 13.0;
    }

    float grain = noise.r * 0.5 + noise.g * 0.3 + noise.b * 0.2 - 0.5;
    float fog = smoothstep(0.3, 0.7, 1.0 - known + grain * 0.5);
    vec3 colour = (cave ? vec3(0.05, 0.05, 0.07) : vec3(0.10, 0.13, 0.17)) * (0.85 + 0.3 * noise.g);
    fragColor = vec4(colour, fog);
}
