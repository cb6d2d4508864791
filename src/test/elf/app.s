@ A small ARM image: ARM and Thumb functions, .rodata, .data and .bss objects.
	.syntax unified
	.arch armv4t

	.text
	.arm
	.global reset
	.type reset, %function
reset:
	ldr r0, =counter
	ldr r1, =table
	bl thumb_add_veneer
	b reset
	.size reset, .-reset

	.type thumb_add_veneer, %function
thumb_add_veneer:
	ldr r12, =thumb_add
	bx r12
	.size thumb_add_veneer, .-thumb_add_veneer

	.thumb
	.global thumb_add
	.thumb_func
	.type thumb_add, %function
thumb_add:
	adds r0, r0, r1
	bx lr
	.size thumb_add, .-thumb_add

	.global thumb_loop
	.thumb_func
	.type thumb_loop, %function
thumb_loop:
	b thumb_loop
	.size thumb_loop, .-thumb_loop

	.section .rodata
	.global table
	.type table, %object
table:
	.word 1, 2, 3, 4
	.size table, 16

	.data
	.global counter
	.type counter, %object
counter:
	.word 42
	.size counter, 4
	.global limits
	.type limits, %object
limits:
	.word 7, 9
	.size limits, 8

	.bss
	.global buffer
	.type buffer, %object
buffer:
	.space 64
	.size buffer, 64
